/*
 * Mutable holder that toProperty in the repository fills from one property row; callers choose
 * which slot to read by the type code.
 */
package org.alfresco.database.connector.model;

import java.io.Serializable;

/**
 * The stored value of one node property. actualType holds a PropertyValueType code; only the
 * field of the matching kind is set.
 */
public class PropertyValue implements Serializable
{
    /**
     * A primitive, so it reads 0 when it has not been set.
     */
    private int actualType;
    /**
     * Wrapper types let a slot stay null when its column is NULL, which the repository keeps by
     * reading these columns with getObject.
     */
    private Boolean booleanValue;
    private Long longValue;
    private Double doubleValue;
    private String stringValue;

    public int getActualType()
    {
        return actualType;
    }

    public void setActualType(int actualType)
    {
        this.actualType = actualType;
    }

    public Boolean getBooleanValue()
    {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue)
    {
        this.booleanValue = booleanValue;
    }

    public Long getLongValue()
    {
        return longValue;
    }

    public void setLongValue(Long longValue)
    {
        this.longValue = longValue;
    }

    public Double getDoubleValue()
    {
        return doubleValue;
    }

    public void setDoubleValue(Double doubleValue)
    {
        this.doubleValue = doubleValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }
}

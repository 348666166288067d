/*
 * Pairs a property key with its value and decides whether the property counts as localized.
 */
package org.alfresco.database.connector.model;

public class NodeProperty
{
    private static final String DEFAULT_LOCALE_STR = ".default";

    private PropertyKey propertyKey;
    private PropertyValue propertyValue;

    public PropertyKey getPropertyKey()
    {
        return propertyKey;
    }

    public void setPropertyKey(PropertyKey propertyKey)
    {
        this.propertyKey = propertyKey;
    }

    public PropertyValue getPropertyValue()
    {
        return propertyValue;
    }

    public void setPropertyValue(PropertyValue propertyValue)
    {
        this.propertyValue = propertyValue;
    }

    /**
     * Returns true only if the key's locale string is not ".default" and the value's actual type
     * equals STRING's code, 6. propertyKey must be set, and propertyValue must be set too unless
     * the locale is ".default".
     */
    public boolean isLocalized() {
        return !(DEFAULT_LOCALE_STR.equals(propertyKey.getLocaleStr()) || (propertyValue.getActualType() != PropertyValueType.STRING.getOrd()));
    }
}

/*
 * Mutable, serializable key for one node property. It holds the owning node id, a locale given
 * both as an id and as a string, an optional list index, and the property's URI and local name.
 * equals and hashCode are not overridden.
 */
package org.alfresco.database.connector.model;

import java.io.Serializable;

public class PropertyKey implements Serializable
{
    private Long nodeId;
    private Long localeId;
    /**
     * NodeProperty.isLocalized treats ".default" as not localized; a null string does not match
     * ".default".
     */
    private String localeStr;
    /**
     * Boxed, so an absent index is null, which differs from index 0.
     */
    private Integer listIndex;
    private String localName;
    private String uri;

    public Long getLocaleId()
    {
        return localeId;
    }

    public void setLocaleId(Long localeId)
    {
        this.localeId = localeId;
    }

    public String getLocaleStr()
    {
        return localeStr;
    }

    public void setLocaleStr(String localeStr)
    {
        this.localeStr = localeStr;
    }

    public Integer getListIndex()
    {
        return listIndex;
    }

    public void setListIndex(Integer listIndex)
    {
        this.listIndex = listIndex;
    }

    public Long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(Long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getLocalName()
    {
        return localName;
    }

    public void setLocalName(String localName)
    {
        this.localName = localName;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }
}

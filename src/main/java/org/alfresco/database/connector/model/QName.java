package org.alfresco.database.connector.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A qualified name: a namespace URI plus a local name, as used for node types and aspects.
 */
public final class QName implements Serializable
{
    /**
     * The type given to a node that is marked as deleted.
     */
    public static final QName NODE_DELETED_MARKER = createQName("http://database.connector/model/system/1.0", "deleted");

    /**
     * No checks are made, so either part may be null.
     */
    private final String uri;
    private final String localName;

    private QName(String uri, String localName)
    {
        this.uri = uri;
        this.localName = localName;
    }

    public static QName createQName(String uri, String localName)
    {
        return new QName(uri, localName);
    }

    public String getUri()
    {
        return uri;
    }

    public String getLocalName()
    {
        return localName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QName qName = (QName) o;
        // Both uri and local name must match; two nulls count as equal.
        return Objects.equals(uri, qName.uri) && Objects.equals(localName, qName.localName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(uri, localName);
    }

    @Override
    public String toString()
    {
        // Renders as {uri}localName, e.g. {urn:t}document.
        return "{" + uri + "}" + localName;
    }
}

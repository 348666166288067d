/*
 * Describes one link between a child node id and a parent node id, labelled by a URI and a name,
 * with an optional parent UUID. asString turns the label into text, using a prefix looked up
 * through PrefixUriMapper, and Path joins those texts. Equality and hashing use child id, parent
 * id, URI and name but not parentUuid, so two links that differ only in parentUuid are equal.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

import org.alfresco.database.connector.PrefixUriMapper;

public class ChildAssocMetaData
{

    private Long childId;
    private Long parentId;
    private String uri;
    private String name;
    private String parentUuid;

    public ChildAssocMetaData()
    {
    }

    /**
     * The primitive arguments are boxed, so unlike the no-arg constructor this one never leaves
     * the ids null.
     */
    public ChildAssocMetaData(final long childId, final long parentId, final String uri, final String name)
    {
        this.childId = childId;
        this.parentId = parentId;
        this.uri = uri;
        this.name = name;
    }

    /**
     * Sets only the child id; parentId, uri and name stay null, so asString on the result passes a
     * null URI to the mapper.
     */
    public static ChildAssocMetaData createRootNode(final Long id)
    {
        final ChildAssocMetaData node = new ChildAssocMetaData();
        node.setChildId(id);
        return node;
    }

    public Long getChildId()
    {
        return childId;
    }

    public Long getParentId()
    {
        return parentId;
    }

    public String getUri()
    {
        return uri;
    }

    public String getName()
    {
        return name;
    }

    public String getParentUuid()
    {
        return parentUuid;
    }

    public void setChildId(Long childId)
    {
        this.childId = childId;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParentUuid(final String parentUuid)
    {
        this.parentUuid = parentUuid;
    }

    public String asString(final PrefixUriMapper prefixUriMapper)
    {
        // Example: if the URI maps to "cm" and the name is "docs", the result is "cm:docs"; a null
        // or blank prefix gives just "docs".
        String prefix = prefixUriMapper.getUriMapping(getUri());
        if (prefix == null || prefix.isBlank())
        {
            return getName();
        }
        return prefix + ":" + getName();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final ChildAssocMetaData that = (ChildAssocMetaData) o;
        return Objects.equals(childId, that.childId) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(uri, that.uri) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(childId, parentId, uri, name);
    }

    @Override
    public String toString()
    {
        // Shows only the two ids, so links that differ in URI or name print the same.
        return "ChildAssocMetaData{" +
                "childId=" + childId +
                ", parentId=" + parentId +
                '}';
    }
}

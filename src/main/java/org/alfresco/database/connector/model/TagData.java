/*
 * Immutable pair of a tag UUID and a tag name.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * Minimal data for a single tag.
 */
public class TagData
{

    private final String tagUUID;
    private final String tagName;

    /**
     * Each argument goes through requireNonNull, so a null fails here with NullPointerException
     * and the getters never return null. equals is not overridden, so tags are compared by
     * reference.
     */
    public TagData(final String tagUUID, final String tagName)
    {
        this.tagUUID = Objects.requireNonNull(tagUUID);
        this.tagName = Objects.requireNonNull(tagName);
    }

    public String getTagUUID()
    {
        return tagUUID;
    }

    public String getTagName()
    {
        return tagName;
    }

    @Override
    public String toString()
    {
        return "TagData{" +
                "tagUUID='" + tagUUID + '\'' +
                ", tagName='" + tagName + '\'' +
                '}';
    }

}

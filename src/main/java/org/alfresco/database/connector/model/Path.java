/*
 * Builds a path from ChildAssocMetaData links kept in a deque. Each add puts the link at the
 * front, so the link added last is rendered first. asString and asStringNoPrefix join the links'
 * names with slashes, with or without mapped prefixes. Equality compares the links in order.
 */
package org.alfresco.database.connector.model;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.alfresco.database.connector.PrefixUriMapper;

public class Path {

    private ArrayDeque<ChildAssocMetaData> nodeMetadata = new ArrayDeque<>();

    public Path()
    {
    }

    /**
     * Adds in iteration order, so the collection's last element ends up first; for example, [a, b,
     * c] becomes the deque c, b, a.
     */
    public Path(final Collection<ChildAssocMetaData> nodeMetadata)
    {
        this();
        nodeMetadata.forEach(this::add);
    }

    public void add(final ChildAssocMetaData childAssocMetaData)
    {
        nodeMetadata.addFirst(childAssocMetaData);
    }

    public boolean isEmpty()
    {
        return nodeMetadata.isEmpty();
    }

    /**
     * Returns the live deque, so changes the caller makes also change this path.
     */
    public ArrayDeque<ChildAssocMetaData> getNodeMetadata()
    {
        return nodeMetadata;
    }

    /**
     * An empty path gives "/". Two links rendering as "cm:a" and "cm:b" give "/cm:a/cm:b".
     */
    public String asString(final PrefixUriMapper prefixUriMapper)
    {
        return "/" + nodeMetadata.stream()
                .map((childAssocMetaData) -> childAssocMetaData.asString(prefixUriMapper))
                .collect(Collectors.joining("/"));
    }

    @Override
    public String toString()
    {
        return "Path: [" + nodeMetadata.toString() + "]";
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final Path path = (Path) o;
        // ArrayDeque does not override equals or hashCode, so both deques are copied into lists to
        // compare their contents in order.
        return Objects.equals(nodeMetadata.stream().toList(), path.nodeMetadata.stream().toList());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(nodeMetadata.stream().toList());
    }

    /**
     * A link with a null name shows up as "null", because the joining collector appends it as
     * text.
     */
    public String asStringNoPrefix()
    {
        return "/" + nodeMetadata.stream()
                .map(ChildAssocMetaData::getName)
                .collect(Collectors.joining("/"));
    }

}

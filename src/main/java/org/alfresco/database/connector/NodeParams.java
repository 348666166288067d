/*
 * Describes one immutable node query. A static factory picks the criterion (folder id, timestamp
 * range, id range, explicit id set, or none for the schema node), and the with methods return new
 * copies that add paging, the primary hierarchy flag, ids, an id range or a folder page. Callers
 * read each criterion through Optional getters, where null fields become empty, and use
 * isSchemaNeeded to tell a criteria-free query from a filtered one. Nested Range and Paging check
 * their bounds on construction.
 */
package org.alfresco.database.connector;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class NodeParams
{
    private final Paging paging;
    private final Range timestampRange;
    private final Range idRange;
    private final Set<Long> ids;
    private final boolean includePrimaryHierarchy;
    private final String folderId;

    /**
     * The shorter constructors default includePrimaryHierarchy to false and folderId to null.
     */
    private NodeParams(Paging paging, Range timestampRange, Range idRange, Set<Long> ids)
    {
        this(paging, timestampRange, idRange, ids, false, null);
    }

    private NodeParams(Paging paging, Range timestampRange, Range idRange, Set<Long> ids, boolean includePrimaryHierarchy)
    {
        this(paging, timestampRange, idRange, ids, includePrimaryHierarchy, null);
    }

    private NodeParams(Paging paging, Range timestampRange, Range idRange, Set<Long> ids, boolean includePrimaryHierarchy, String folderId)
    {
        this.paging = paging;
        this.timestampRange = timestampRange;
        this.idRange = idRange;
        this.ids = ids;
        this.includePrimaryHierarchy = includePrimaryHierarchy;
        this.folderId = folderId;
    }

    public static NodeParams searchByFolderId(String folderId)
    {
        Objects.requireNonNull(folderId, "Invalid folder id <null>");
        // Only folderId is set, which is enough for isSchemaNeeded to return false.
        return new NodeParams(null, null, null, null, false, folderId);
    }

    public static NodeParams searchForSchemaNode()
    {
        // Every criterion is null, which is exactly the state isSchemaNeeded reports as true.
        return new NodeParams(null, null, null, null);
    }

    public static NodeParams searchByTimestampRange(long begin, long end)
    {
        // Range throws IllegalArgumentException when begin > end; begin == end is accepted but
        // matches nothing, since contains excludes end.
        return new NodeParams(null, new Range(begin, end), null, null);
    }

    public static NodeParams searchByIdRange(long begin, long end)
    {
        return new NodeParams(null, null, new Range(begin, end), null);
    }

    public static NodeParams searchByIds(Set<Long> ids)
    {
        Objects.requireNonNull(ids, "Invalid ids set <null>");
        // Set.copyOf takes an unmodifiable snapshot and throws on null elements, so later changes
        // to the caller's set cannot alter this query or its equals and hashCode.
        return new NodeParams(null, null, null, Set.copyOf(ids));
    }

    public NodeParams withPaging(int page, int pageSize)
    {
        // Every with method builds a fresh instance that carries over all other fields, so calls
        // chain in any order and the receiver stays unchanged.
        return new NodeParams(new Paging(page, pageSize), timestampRange, idRange, ids, includePrimaryHierarchy, folderId);
    }

    public NodeParams withPrimaryHierarchy(boolean includePrimaryHierarchy)
    {
        return new NodeParams(paging, timestampRange, idRange, ids, includePrimaryHierarchy, folderId);
    }

    public NodeParams withIds(Set<Long> ids)
    {
        Objects.requireNonNull(ids, "Invalid ids set <null>");
        return new NodeParams(paging, timestampRange, idRange, Set.copyOf(ids), includePrimaryHierarchy, folderId);
    }

    public NodeParams withPageFolderId(String folderId, int page, int pageSize)
    {
        Objects.requireNonNull(folderId, "Invalid folder id <null>");
        // Unlike withPaging, this also replaces folderId; Paging rejects page < 0 or pageSize <=
        // 0.
        return new NodeParams(new Paging(page, pageSize), timestampRange, idRange, ids, includePrimaryHierarchy, folderId);
    }

    public NodeParams withIdRange(long begin, long end)
    {
        return new NodeParams(paging, timestampRange, new Range(begin, end), ids, includePrimaryHierarchy, folderId);
    }

    public boolean isSchemaNeeded()
    {
        // Paging and includePrimaryHierarchy are not checked, so
        // searchForSchemaNode().withPaging(0, 10) still reports true.
        return timestampRange == null && idRange == null && ids == null && folderId == null;
    }

    public Optional<Paging> getPaging()
    {
        return Optional.ofNullable(paging);
    }

    public Optional<Range> getTimestampRange()
    {
        return Optional.ofNullable(timestampRange);
    }

    public Optional<Range> getIdRange()
    {
        return Optional.ofNullable(idRange);
    }

    public Optional<Set<Long>> getIds()
    {
        return Optional.ofNullable(ids);
    }

    public Optional<String> getFolderId()
    {
        return Optional.ofNullable(folderId);
    }

    public boolean includePrimaryHierarchy()
    {
        return includePrimaryHierarchy;
    }

    /**
     * Half-open interval [begin, end), which toString renders as "<begin,end)" to mark the
     * excluded end.
     */
    public static class Range
    {
        final long begin;
        final long end;

        Range(long begin, long end)
        {
            if (begin > end) throw new IllegalArgumentException("Invalid range " + toString(begin, end) + ".");
            this.begin = begin;
            this.end = end;
        }

        public long getBegin()
        {
            return begin;
        }

        public long getEnd()
        {
            return end;
        }

        public boolean contains(long toTest)
        {
            // Example: Range(5, 8) contains 5, 6 and 7 but not 8.
            return toTest >= begin && toTest < end;
        }

        @Override
        public String toString()
        {
            return toString(begin, end);
        }

        private static String toString(long begin, long end)
        {
           return "<" + begin + "," + end + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Range range = (Range) o;
            return begin == range.begin && end == range.end;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(begin, end);
        }
    }

    public static class Paging
    {
        private final int page;
        private final int pageSize;

        Paging(int page, int pageSize)
        {
            // Page 0 is accepted, while a page size of 0 or less is rejected.
            if (page < 0 || pageSize <= 0) throw new IllegalArgumentException("Invalid page " + toString(page, pageSize) + ".");
            this.page = page;
            this.pageSize = pageSize;
        }

        public int getPage()
        {
            return page;
        }

        public int getPageSize()
        {
            return pageSize;
        }

        @Override
        public String toString()
        {
            return toString(page, pageSize);
        }

        private static String toString(int page, int pageSize)
        {
            return "Paging{page=" + page + ", pageSize=" + pageSize + "}";
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Paging paging = (Paging) o;
            return page == paging.page && pageSize == paging.pageSize;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(page, pageSize);
        }
    }

    @Override
    public String toString()
    {
        return "NodeParams{" +
                "paging=" + paging +
                ", timestampRange=" + timestampRange +
                ", idRange=" + idRange +
                ", ids=" + ids +
                ", includePrimaryHierarchy=" + includePrimaryHierarchy +
                ", folderId=" + folderId +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodeParams that = (NodeParams) o;
        // All six fields take part, so the same criteria with different paging are unequal; ids
        // are compared as sets, so element order does not matter.
        return includePrimaryHierarchy == that.includePrimaryHierarchy
                && Objects.equals(paging, that.paging)
                && Objects.equals(timestampRange, that.timestampRange)
                && Objects.equals(idRange, that.idRange)
                && Objects.equals(ids, that.ids)
                && Objects.equals(folderId, that.folderId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(paging, timestampRange, idRange, ids, includePrimaryHierarchy, folderId);
    }
}

/*
 * Reads node metadata from a relational schema through JDBC, taking a connection from the
 * DataSource for each public call and closing it before returning. getAlfrescoNodes builds a
 * filtered node query from NodeParams. On the same connection it then runs further per-node
 * queries to fill aspects, properties, content records, ACL entries, parent links and, when asked,
 * the root-first list of ancestor uuids. The other public methods each answer one query. Every
 * statement is bound and mapped by query, inside withConnection, which rethrows SQLException as
 * IllegalStateException.
 */
package org.alfresco.database.connector;

import static org.alfresco.database.connector.ParentChildAssociationOrdinality.PRIMARY;
import static org.alfresco.database.connector.ParentChildAssociationOrdinality.SECONDARY;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.alfresco.database.connector.model.AccessControlEntry;
import org.alfresco.database.connector.model.AccessControlEntryKey;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.ContentMetadata;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.NodeProperty;
import org.alfresco.database.connector.model.PropertyKey;
import org.alfresco.database.connector.model.PropertyValue;
import org.alfresco.database.connector.model.PropertyValueType;
import org.alfresco.database.connector.model.QName;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;

/**
 * AlfrescoMetadataRepository that reads the tables of schema.sql through plain JDBC on the
 * caller's DataSource.
 */
public class JdbcMetadataRepository implements AlfrescoMetadataRepository
{
    /**
     * Ends in WHERE TRUE so each optional filter in getAlfrescoNodes can be appended as a plain
     * AND clause, whether or not other filters came before it. The join to transactions supplies
     * commit_time_ms for both the timestamp filter and the node timestamp.
     */
    private static final String NODES_SQL = "SELECT n.id, n.store, n.uuid, n.type_qname_id, n.acl_id, n.creator, n.created,"
            + " n.modifier, n.modified, n.accessed, t.commit_time_ms, q.uri, q.local_name"
            + " FROM nodes n JOIN transactions t ON t.id = n.transaction_id JOIN qnames q ON q.id = n.type_qname_id"
            + " WHERE TRUE";
    private static final String ASPECTS_SQL = "SELECT q.uri, q.local_name FROM node_aspects a"
            + " JOIN qnames q ON q.id = a.qname_id WHERE a.node_id = ?";
    private static final String PROPERTIES_SQL = "SELECT q.uri, q.local_name, p.locale_id, l.locale_str, p.list_index,"
            + " p.actual_type, p.boolean_value, p.long_value, p.double_value, p.string_value FROM node_properties p"
            + " JOIN qnames q ON q.id = p.qname_id JOIN locales l ON l.id = p.locale_id WHERE p.node_id = ?";
    /**
     * Content records are reached through the node's own properties: a property whose actual_type
     * equals the bound code holds the content_data id in long_value.
     */
    private static final String CONTENT_SQL = "SELECT c.id, c.size, c.mimetype, c.encoding FROM content_data c"
            + " JOIN node_properties p ON p.long_value = c.id WHERE p.node_id = ? AND p.actual_type = ?";
    /**
     * These rows carry no node id, so toEntry attaches the id of the node being filled.
     */
    private static final String ACL_SQL = "SELECT authority, allowed FROM access_control_entries WHERE acl_id = ?";
    /**
     * Takes the child id and two booleans. AND binds tighter than OR, so the first flag admits
     * primary links and the second admits non-primary ones; with (true, false) only the primary
     * parent comes back. The child's transaction is joined so parentAssocs can filter by its
     * commit time.
     */
    private static final String PARENT_ASSOCS_SQL = "SELECT ca.child_node_id, ca.parent_node_id, q.uri, q.local_name, p.uuid"
            + " FROM child_assocs ca JOIN qnames q ON q.id = ca.qname_id JOIN nodes p ON p.id = ca.parent_node_id"
            + " JOIN nodes c ON c.id = ca.child_node_id JOIN transactions t ON t.id = c.transaction_id"
            + " WHERE ca.child_node_id = ? AND (ca.is_primary AND ? OR NOT ca.is_primary AND ?)";
    /**
     * Walks primary links upward, with depth 1 for the direct parent. Sorting by depth descending
     * puts the root first: for a node under folder, which sits under root, the result is root then
     * folder, without the node itself.
     */
    private static final String PRIMARY_HIERARCHY_SQL = "WITH RECURSIVE up(node_id, depth) AS ("
            + " SELECT parent_node_id, 1 FROM child_assocs WHERE child_node_id = ? AND is_primary"
            + " UNION ALL SELECT ca.parent_node_id, up.depth + 1 FROM child_assocs ca JOIN up ON ca.child_node_id = up.node_id"
            + " WHERE ca.is_primary) SELECT n.uuid FROM up JOIN nodes n ON n.id = up.node_id ORDER BY up.depth DESC";
    /**
     * Direct primary children of the folder whose uuid is bound; serves as a filter in
     * getAlfrescoNodes and as the seed of the recursive query below.
     */
    private static final String FOLDER_CHILDREN_SQL = "SELECT ca.child_node_id FROM child_assocs ca"
            + " JOIN nodes p ON p.id = ca.parent_node_id WHERE ca.is_primary AND p.uuid = ?";
    /**
     * Follows primary links down to every depth and drops repeated rows through UNION. The folder
     * itself is not returned, and an unknown uuid gives an empty list.
     */
    private static final String FOLDER_HIERARCHY_SQL = "WITH RECURSIVE down(id) AS (" + FOLDER_CHILDREN_SQL
            + " UNION SELECT ca.child_node_id FROM child_assocs ca JOIN down ON ca.parent_node_id = down.id WHERE ca.is_primary)"
            + " SELECT id FROM down ORDER BY id";

    /**
     * Only stored here; a connection is requested on each call, so the source may still be
     * configured after construction.
     */
    private final DataSource dataSource;

    public JdbcMetadataRepository(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public List<AlfrescoNode> getAlfrescoNodes(NodeParams nodeParams)
    {
        // The SQL text and the values grow together through append, so the order of the calls
        // below must match the order of the placeholders.
        StringBuilder sql = new StringBuilder(NODES_SQL);
        List<Object> values = new ArrayList<>();
        // The (Object) cast passes the Long[] as a single argument rather than as the varargs
        // array itself; query later binds it as a bigint SQL array for ANY.
        nodeParams.getIds().ifPresent(ids -> append(sql, values, " AND n.id = ANY(?)", (Object) ids.toArray(Long[]::new)));
        // Both ranges are half-open, including begin and excluding end.
        nodeParams.getIdRange().ifPresent(range -> append(sql, values, " AND n.id >= ? AND n.id < ?", range.getBegin(), range.getEnd()));
        nodeParams.getTimestampRange().ifPresent(range -> append(sql, values,
                " AND t.commit_time_ms >= ? AND t.commit_time_ms < ?", range.getBegin(), range.getEnd()));
        // Only direct primary children match, not grandchildren.
        nodeParams.getFolderId().ifPresent(folderId -> append(sql, values, " AND n.id IN (" + FOLDER_CHILDREN_SQL + ")", folderId));
        sql.append(" ORDER BY n.id");
        // A schema request takes just the lowest-id match and ignores paging.
        if (nodeParams.isSchemaNeeded())
        {
            sql.append(" LIMIT 1");
        }
        else
        {
            // Pages count from 0 and the offset is worked out in long arithmetic: page 2 of size
            // 50 gives LIMIT 50 OFFSET 100.
            nodeParams.getPaging().ifPresent(paging -> append(sql, values, " LIMIT ? OFFSET ?",
                    paging.getPageSize(), (long) paging.getPage() * paging.getPageSize()));
        }
        return withConnection(connection ->
        {
            // The node rows are all mapped before filling starts, so their result set is closed
            // before the per-node statements run.
            List<AlfrescoNode> nodes = query(connection, sql.toString(), JdbcMetadataRepository::toNode, values.toArray());
            for (AlfrescoNode node : nodes)
            {
                // Each node costs six more queries, or seven with the hierarchy.
                fill(connection, node, nodeParams.includePrimaryHierarchy());
            }
            return nodes;
        });
    }

    /**
     * List.of rejects null elements, so a null value here throws NullPointerException rather than
     * being bound.
     */
    private static void append(StringBuilder sql, List<Object> values, String clause, Object... clauseValues)
    {
        sql.append(clause);
        values.addAll(List.of(clauseValues));
    }

    private void fill(Connection connection, AlfrescoNode node, boolean includePrimaryHierarchy) throws SQLException
    {
        long id = node.getId();
        node.setAspects(Set.copyOf(query(connection, ASPECTS_SQL,
                rs -> QName.createQName(rs.getString(1), rs.getString(2)), id)));
        node.setNodeProperties(Set.copyOf(query(connection, PROPERTIES_SQL, rs -> toProperty(id, rs), id)));
        node.setContentData(Set.copyOf(query(connection, CONTENT_SQL, JdbcMetadataRepository::toContent,
                id, PropertyValueType.CONTENT.getOrd())));
        // A node without an ACL binds null; an SQL equality with NULL never holds, so the list is
        // empty.
        node.setAccessControlList(Set.copyOf(query(connection, ACL_SQL, rs -> toEntry(id, rs), node.getAclId())));
        // Primary and secondary parents are fetched separately, without a validity time. Two
        // primary parents make extractPrimaryParentAssociation throw IllegalArgumentException,
        // which withConnection lets through unwrapped.
        node.extractPrimaryParentAssociation(parentAssocs(connection, new ChildAssocParams(Set.of(PRIMARY), id, null)));
        node.setSecondaryParentAssociations(parentAssocs(connection, new ChildAssocParams(Set.of(SECONDARY), id, null)));
        if (includePrimaryHierarchy)
        {
            node.setPrimaryHierarchy(query(connection, PRIMARY_HIERARCHY_SQL, rs -> rs.getString(1), id));
        }
    }

    @Override
    public List<Long> getFolderHierarchyNodeIds(String folderId)
    {
        return withConnection(connection -> query(connection, FOLDER_HIERARCHY_SQL, rs -> rs.getLong(1), folderId));
    }

    @Override
    public Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams)
    {
        return withConnection(connection -> parentAssocs(connection, childAssocParams));
    }

    private Set<ChildAssocMetaData> parentAssocs(Connection connection, ChildAssocParams params) throws SQLException
    {
        String sql = PARENT_ASSOCS_SQL;
        // Values in placeholder order: child id, then whether primary links are wanted, then
        // whether non-primary ones are. An empty ordinality set binds false twice and so matches
        // nothing.
        List<Object> values = new ArrayList<>(List.of(params.id(),
                params.ordinalities().contains(PRIMARY), params.ordinalities().contains(SECONDARY)));
        // The cutoff is inclusive and applies to the child's transaction: a child committed at
        // 1000 is found for a validity time of 1000 but not 999.
        if (params.validityDateTime() != null)
        {
            sql += " AND t.commit_time_ms <= ?";
            values.add(params.validityDateTime().toInstant().toEpochMilli());
        }
        return Set.copyOf(query(connection, sql, rs ->
        {
            // Columns are child id, parent id, then the association qname's uri and local name.
            ChildAssocMetaData assoc = new ChildAssocMetaData(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4));
            assoc.setParentUuid(rs.getString(5));
            return assoc;
        }, values.toArray()));
    }

    @Override
    public Map<String, TagData> getAllTags()
    {
        // The map is built after the connection has closed, keyed by tag uuid; Collectors.toMap
        // throws IllegalStateException if two rows share a uuid.
        return withConnection(connection -> query(connection, "SELECT uuid, name FROM tags",
                rs -> new TagData(rs.getString(1), rs.getString(2))))
                .stream().collect(Collectors.toMap(TagData::getTagUUID, tag -> tag));
    }

    @Override
    public Long getDBIdFromNodeRef(String nodeRef)
    {
        // Matches the format toNode builds, store, a slash, then uuid. Gives null when no row
        // matches.
        return withConnection(connection -> query(connection, "SELECT id FROM nodes WHERE store || '/' || uuid = ?",
                rs -> rs.getLong(1), nodeRef)).stream().findFirst().orElse(null);
    }

    @Override
    public Long getMinCommitTimeMs()
    {
        return getTransactionCommitTimeRange().map(TransactionCommitTimeRange::minCommitTimeMs).orElse(null);
    }

    @Override
    public Optional<NodeIdRange> getNodeIdRange()
    {
        // An aggregate without GROUP BY returns one row even for an empty table, with NULL values.
        // HAVING removes that row, so the result is empty instead of a 0 to 0 range read by
        // getLong from NULL.
        return withConnection(connection -> query(connection, "SELECT MIN(id), MAX(id) FROM nodes HAVING COUNT(*) > 0",
                rs -> new NodeIdRange(rs.getLong(1), rs.getLong(2)))).stream().findFirst();
    }

    @Override
    public Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange()
    {
        return withConnection(connection -> query(connection,
                "SELECT MIN(commit_time_ms), MAX(commit_time_ms) FROM transactions HAVING COUNT(*) > 0",
                rs -> new TransactionCommitTimeRange(rs.getLong(1), rs.getLong(2)))).stream().findFirst();
    }

    private static AlfrescoNode toNode(ResultSet rs) throws SQLException
    {
        AlfrescoNode node = new AlfrescoNode();
        node.setId(rs.getLong("id"));
        node.setTypeQnameId(rs.getLong("type_qname_id"));
        // Read as Long so that a node without an ACL keeps null; getLong would give 0.
        node.setAclId(rs.getObject("acl_id", Long.class));
        node.setNodeRef(rs.getString("store") + "/" + rs.getString("uuid"));
        node.setTimestamp(rs.getLong("commit_time_ms"));
        node.setCreator(rs.getString("creator"));
        node.setModifier(rs.getString("modifier"));
        node.setCreatedAt(zoned(rs, "created"));
        node.setModifiedAt(zoned(rs, "modified"));
        node.setAccessed(zoned(rs, "accessed"));
        node.setType(QName.createQName(rs.getString("uri"), rs.getString("local_name")));
        return node;
    }

    private static ZonedDateTime zoned(ResultSet rs, String column) throws SQLException
    {
        // A NULL column yields null, which is passed on without conversion.
        OffsetDateTime time = rs.getObject(column, OffsetDateTime.class);
        return time == null ? null : time.toZonedDateTime();
    }

    private static NodeProperty toProperty(long nodeId, ResultSet rs) throws SQLException
    {
        PropertyKey key = new PropertyKey();
        key.setNodeId(nodeId);
        key.setUri(rs.getString("uri"));
        key.setLocalName(rs.getString("local_name"));
        key.setLocaleId(rs.getLong("locale_id"));
        key.setLocaleStr(rs.getString("locale_str"));
        // getObject keeps NULL as null; getInt would report 0, so an unset index would look like
        // index 0.
        key.setListIndex(rs.getObject("list_index", Integer.class));
        PropertyValue value = new PropertyValue();
        value.setActualType(rs.getInt("actual_type"));
        value.setBooleanValue(rs.getObject("boolean_value", Boolean.class));
        value.setLongValue(rs.getObject("long_value", Long.class));
        value.setDoubleValue(rs.getObject("double_value", Double.class));
        value.setStringValue(rs.getString("string_value"));
        NodeProperty property = new NodeProperty();
        property.setPropertyKey(key);
        property.setPropertyValue(value);
        return property;
    }

    private static ContentMetadata toContent(ResultSet rs) throws SQLException
    {
        ContentMetadata content = new ContentMetadata();
        content.setId(rs.getLong("id"));
        content.setContentSize(rs.getLong("size"));
        content.setMimetypeStr(rs.getString("mimetype"));
        content.setEncodingStr(rs.getString("encoding"));
        return content;
    }

    private static AccessControlEntry toEntry(long nodeId, ResultSet rs) throws SQLException
    {
        AccessControlEntryKey key = new AccessControlEntryKey();
        key.setNodeId(nodeId);
        key.setAuthority(rs.getString("authority"));
        AccessControlEntry entry = new AccessControlEntry();
        entry.setKey(key);
        entry.setAllowed(rs.getBoolean("allowed"));
        return entry;
    }

    /**
     * Runs the query with the values bound in order, mapping each row.
     */
    private static <T> List<T> query(Connection connection, String sql, RowMapper<T> mapper, Object... values)
            throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                // Parameters are 1-based. A Long[] becomes a bigint SQL array to suit = ANY(?);
                // every other value, null included, goes to setObject unchanged.
                statement.setObject(i + 1, values[i] instanceof Long[] ids ? connection.createArrayOf("bigint", ids) : values[i]);
            }
            try (ResultSet rs = statement.executeQuery())
            {
                List<T> rows = new ArrayList<>();
                while (rs.next())
                {
                    rows.add(mapper.map(rs));
                }
                return rows;
            }
        }
    }

    private <T> T withConnection(SqlWork<T> work)
    {
        // The connection closes on return, so work must hand back fully built results and no open
        // result set.
        try (Connection connection = dataSource.getConnection())
        {
            return work.run(connection);
        }
        catch (SQLException e)
        {
            // Runtime exceptions thrown by work, such as IllegalArgumentException from the model,
            // bypass this catch unchanged.
            throw new IllegalStateException("Metadata query failed: " + e.getMessage(), e);
        }
    }

    /**
     * Declared here because the java.util.function interfaces cannot throw SQLException.
     */
    @FunctionalInterface
    private interface RowMapper<T>
    {
        T map(ResultSet rs) throws SQLException;
    }

    @FunctionalInterface
    private interface SqlWork<T>
    {
        T run(Connection connection) throws SQLException;
    }
}

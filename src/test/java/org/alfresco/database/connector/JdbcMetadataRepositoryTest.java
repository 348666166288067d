/*
 * Integration tests that run the repository against a live PostgreSQL database, in schema
 * connector_test, which is dropped, rebuilt from the schema.sql resource and loaded with DATA
 * before each test. In the data, root (1) holds folder (2), which holds doc-a (3), doc-b (4), sub
 * (5) and gone (7); doc-c (6) sits under sub, and doc-b is also a secondary child of root. Nodes 1
 * to 3 belong to the transaction committed at 1000 and nodes 4 to 7 to the one at 5000, which the
 * range and validity tests rely on.
 */
package org.alfresco.database.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.alfresco.database.connector.model.AccessControlEntry;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.ContentMetadata;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.NodeProperty;
import org.alfresco.database.connector.model.QName;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Runs the repository against the PostgreSQL of the db.url setting, in a schema of its own that is
 * rebuilt from schema.sql before each test.
 */
class JdbcMetadataRepositoryTest
{
    /**
     * The trailing slash makes STORE plus a uuid equal to the node refs the repository builds.
     */
    private static final String STORE = "workspace://SpacesStore/";
    /**
     * The inserts are positional; child_assocs tuples read as parent, child, association qname,
     * primary flag. Node 3 holds every detail the fill test checks: an aspect, a default-locale
     * name, a de_DE title at list index 0, a content property of type code 11 pointing at
     * content_data 100, and ACL 10 with one allowed and one denied authority. Node 7's type qname
     * 8 uses the deleted marker's uri.
     */
    private static final String DATA = "INSERT INTO qnames VALUES (1, 'urn:t', 'folder'), (2, 'urn:t', 'document'),"
            + " (3, 'urn:t', 'name'), (4, 'urn:t', 'title'), (5, 'urn:t', 'content'), (6, 'urn:t', 'contains'),"
            + " (7, 'urn:t', 'titled'), (8, '" + QName.NODE_DELETED_MARKER.getUri() + "', 'deleted');"
            + "INSERT INTO locales VALUES (1, '.default'), (2, 'de_DE');"
            + "INSERT INTO transactions VALUES (1, 1000), (2, 5000);"
            + "INSERT INTO nodes (id, store, uuid, type_qname_id, acl_id, transaction_id, creator, created, modifier)"
            + " VALUES (1, 'workspace://SpacesStore', 'root', 1, NULL, 1, 'system', '2026-01-01T10:00:00Z', 'system'),"
            + " (2, 'workspace://SpacesStore', 'folder', 1, NULL, 1, 'ann', NULL, 'ann'),"
            + " (3, 'workspace://SpacesStore', 'doc-a', 2, 10, 1, 'ann', NULL, 'bob'),"
            + " (4, 'workspace://SpacesStore', 'doc-b', 2, NULL, 2, 'bob', NULL, 'bob'),"
            + " (5, 'workspace://SpacesStore', 'sub', 1, NULL, 2, 'bob', NULL, 'bob'),"
            + " (6, 'workspace://SpacesStore', 'doc-c', 2, NULL, 2, 'bob', NULL, 'bob'),"
            + " (7, 'workspace://SpacesStore', 'gone', 8, NULL, 2, 'bob', NULL, 'bob');"
            + "INSERT INTO child_assocs VALUES (1, 2, 6, TRUE), (2, 3, 6, TRUE), (2, 4, 6, TRUE), (1, 4, 6, FALSE),"
            + " (2, 5, 6, TRUE), (5, 6, 6, TRUE), (2, 7, 6, TRUE);"
            + "INSERT INTO node_aspects VALUES (3, 7);"
            + "INSERT INTO node_properties (node_id, qname_id, locale_id, list_index, actual_type, long_value, string_value)"
            + " VALUES (3, 3, 1, NULL, 6, NULL, 'a.txt'), (3, 4, 2, 0, 6, NULL, 'Titel'), (3, 5, 1, NULL, 11, 100, NULL);"
            + "INSERT INTO content_data VALUES (100, 42, 'text/plain', 'utf8');"
            + "INSERT INTO access_control_entries VALUES (10, 'everyone', TRUE), (10, 'guest', FALSE);"
            + "INSERT INTO tags VALUES ('t1', 'red'), ('t2', 'blue');";

    private final PGSimpleDataSource dataSource = new PGSimpleDataSource();
    /**
     * Built before the source is configured; this works because the repository asks for a
     * connection only when a method runs.
     */
    private final JdbcMetadataRepository repository = new JdbcMetadataRepository(dataSource);

    @BeforeEach
    void loadSchemaAndData() throws Exception
    {
        // Settings come from the db.url, db.user and db.password system properties, with local
        // defaults.
        dataSource.setURL(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"));
        dataSource.setUser(System.getProperty("db.user", "postgres"));
        dataSource.setPassword(System.getProperty("db.password", ""));
        // Unqualified table names, in schema.sql and in the repository's SQL alike, resolve into
        // this schema.
        dataSource.setCurrentSchema("connector_test");
        String schema;
        try (var in = getClass().getResourceAsStream("/schema.sql"))
        {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Dropping with CASCADE throws away the previous test's tables and rows, so each test
        // starts from the same data; all of it runs as one multi-statement string.
        sql("DROP SCHEMA IF EXISTS connector_test CASCADE; CREATE SCHEMA connector_test;" + schema + DATA);
    }

    private void sql(String sql) throws Exception
    {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement())
        {
            statement.execute(sql);
        }
    }

    /**
     * Looks a node up by id without the hierarchy; get(0) throws when no node has that id.
     */
    private AlfrescoNode node(long id)
    {
        return repository.getAlfrescoNodes(NodeParams.searchByIds(Set.of(id))).get(0);
    }

    @Test
    void nodeIsFilledInFull()
    {
        AlfrescoNode node = node(3);
        assertEquals(2L, node.getTypeQnameId());
        assertEquals(10L, node.getAclId());
        assertEquals(STORE + "doc-a", node.getNodeRef());
        assertEquals(1000L, node.getTimestamp());
        assertEquals("ann", node.getCreator());
        assertEquals("bob", node.getModifier());
        assertEquals(QName.createQName("urn:t", "document"), node.getType());
        assertEquals(Set.of(QName.createQName("urn:t", "titled")), node.getAspects());

        Map<String, NodeProperty> properties = node.getNodeProperties().stream()
                .collect(Collectors.toMap(p -> p.getPropertyKey().getLocalName(), p -> p));
        assertEquals("a.txt", properties.get("name").getPropertyValue().getStringValue());
        // name uses the default locale and so is not localized; title, in de_DE, is.
        assertFalse(properties.get("name").isLocalized());
        assertTrue(properties.get("title").isLocalized());
        assertEquals(0, properties.get("title").getPropertyKey().getListIndex());
        assertEquals(100L, properties.get("content").getPropertyValue().getLongValue());

        ContentMetadata content = node.getContentData().iterator().next();
        assertEquals(42, content.getContentSize());
        // Stored as utf8 and reported under its canonical name.
        assertEquals("UTF-8", content.getEncoding());
        assertEquals("text/plain", content.getMimetypeStr());

        Map<String, Boolean> acl = node.getAccessControlList().stream()
                .collect(Collectors.toMap(e -> e.getKey().getAuthority(), AccessControlEntry::isAllowed));
        assertEquals(Map.of("everyone", true, "guest", false), acl);
        // Each entry carries the node's id 3, not the ACL id 10.
        assertTrue(node.getAccessControlList().stream().allMatch(e -> e.getKey().getNodeId() == 3L));

        assertEquals(new ChildAssocMetaData(3, 2, "urn:t", "contains"), node.getPrimaryParentAssociation());
        assertEquals("folder", node.getPrimaryParentAssociation().getParentUuid());
        assertEquals(Set.of(), node.getSecondaryParentAssociations());
        // Empty because searchByIds does not request the hierarchy; if it did, node 3 would list
        // root and folder.
        assertEquals(List.of(), node.primaryHierarchy());

        AlfrescoNode root = node(1);
        assertEquals(Instant.parse("2026-01-01T10:00:00Z"), root.getCreatedAt().toInstant());
        assertNull(root.getPrimaryParentAssociation());
        // doc-b's one non-primary link goes to root.
        assertEquals(Set.of(new ChildAssocMetaData(4, 1, "urn:t", "contains")), node(4).getSecondaryParentAssociations());
        assertTrue(node(7).hasBeenMarkedAsDeleted());
    }

    private static List<Long> ids(List<AlfrescoNode> nodes)
    {
        return nodes.stream().map(AlfrescoNode::getId).toList();
    }

    @Test
    void filtersCombineAndRangesAreHalfOpen()
    {
        // Nodes 4 to 7 were committed at exactly 5000 and fall outside, because range ends are
        // exclusive.
        assertEquals(List.of(1L, 2L, 3L), ids(repository.getAlfrescoNodes(NodeParams.searchByTimestampRange(1000, 5000))));
        // Filters are combined with AND: inside that time range, ids from 2 up to but not
        // including 3 leave node 2 alone.
        assertEquals(List.of(2L), ids(repository.getAlfrescoNodes(NodeParams.searchByTimestampRange(1000, 5000).withIdRange(2, 3))));
        // The direct primary children of folder are 3, 4, 5 and 7. Intersecting them with the id
        // set leaves 3 and 4, since 6 is a grandchild and 1 is not a child.
        assertEquals(List.of(3L, 4L), ids(repository.getAlfrescoNodes(NodeParams.searchByFolderId("folder").withIds(Set.of(1L, 3L, 4L, 6L)))));
    }

    @Test
    void folderChildrenArePagedWithTheirPrimaryHierarchy()
    {
        // Pages count from 0, so page 1 of size 2 skips children 3 and 4 and returns 5 and 7.
        List<AlfrescoNode> page = repository.getAlfrescoNodes(NodeParams.searchByFolderId("folder").withPaging(1, 2).withPrimaryHierarchy(true));
        assertEquals(List.of(5L, 7L), ids(page));
        // Sub's ancestors, root first, without sub itself.
        assertEquals(List.of("root", "folder"), page.get(0).primaryHierarchy());
    }

    @Test
    void schemaNodeIsTheLowestIdOrNoneInAnEmptyDatabase() throws Exception
    {
        // The schema search returns only the lowest id and ignores the paging, which would
        // otherwise skip five rows.
        assertEquals(List.of(1L), ids(repository.getAlfrescoNodes(NodeParams.searchForSchemaNode().withPaging(1, 5))));
        // CASCADE also empties the tables that hold foreign keys to these, and the checks below
        // show that nodes ends up empty.
        sql("TRUNCATE transactions, qnames, locales, content_data, access_control_entries, tags CASCADE");
        assertEquals(List.of(), repository.getAlfrescoNodes(NodeParams.searchForSchemaNode()));
        // With no rows left, the aggregate queries yield nothing: the minimum commit time is null
        // and both ranges are empty.
        assertNull(repository.getMinCommitTimeMs());
        assertEquals(Optional.empty(), repository.getNodeIdRange());
        assertEquals(Optional.empty(), repository.getTransactionCommitTimeRange());
    }

    @Test
    void folderHierarchyReachesEveryDepth()
    {
        // Includes the grandchild 6 under sub, sorted by id; the folder itself is not listed.
        assertEquals(List.of(3L, 4L, 5L, 6L, 7L), repository.getFolderHierarchyNodeIds("folder"));
        assertEquals(List.of(), repository.getFolderHierarchyNodeIds("no-such-folder"));
    }

    @Test
    void forEachNodeInFolderHandsOverSortedBatches()
    {
        List<List<Long>> batches = new ArrayList<>();
        // Batches hold at most two nodes in id order, and the last one is partial; a batch size of
        // 0 is rejected.
        repository.forEachNodeInFolder("folder", 2, batch -> batches.add(ids(batch)));
        assertEquals(List.of(List.of(3L, 4L), List.of(5L, 6L), List.of(7L)), batches);
        assertThrows(IllegalArgumentException.class, () -> repository.forEachNodeInFolder("folder", 0, batch -> { }));
    }

    @Test
    void parentLinksByOrdinalityAndValidityTime()
    {
        // The single-argument params return both kinds of parent: folder as primary and root as
        // secondary.
        Set<ChildAssocMetaData> both = repository.getChildAssocMetaData(new ChildAssocParams(4));
        assertEquals(Set.of(new ChildAssocMetaData(4, 2, "urn:t", "contains"), new ChildAssocMetaData(4, 1, "urn:t", "contains")), both);
        assertEquals(Set.of(new ChildAssocMetaData(4, 1, "urn:t", "contains")),
                repository.getChildAssocMetaData(new ChildAssocParams(Set.of(ParentChildAssociationOrdinality.SECONDARY), 4, null)));
        // The cutoff compares with the child's own transaction: node 4 committed at 5000, so at
        // 4999 none of its links count.
        assertEquals(Set.of(), repository.getChildAssocMetaData(new ChildAssocParams(ParentChildAssociationOrdinality.PRIMARY_AND_SECONDARY, 4,
                Instant.ofEpochMilli(4999).atZone(ZoneOffset.UTC))));
        // The cutoff is inclusive: node 3, committed at 1000, still has its primary link at 1000.
        assertEquals(1, repository.getChildAssocMetaData(new ChildAssocParams(ParentChildAssociationOrdinality.PRIMARY_AND_SECONDARY, 3,
                Instant.ofEpochMilli(1000).atZone(ZoneOffset.UTC))).size());
    }

    @Test
    void twoPrimaryParentsAreRejected() throws Exception
    {
        // Gives node 6 a second primary parent, root; filling it then fails with
        // IllegalArgumentException, which withConnection does not wrap.
        sql("INSERT INTO child_assocs VALUES (1, 6, 6, TRUE)");
        assertThrows(IllegalArgumentException.class, () -> node(6));
    }

    @Test
    void tagsNodeRefsAndRanges()
    {
        assertEquals("blue", repository.getAllTags().get("t2").getTagName());
        assertEquals(2, repository.getAllTags().size());
        // An unknown ref gives null rather than an exception.
        assertEquals(3L, repository.getDBIdFromNodeRef(STORE + "doc-a"));
        assertNull(repository.getDBIdFromNodeRef(STORE + "unknown"));
        assertEquals(1000L, repository.getMinCommitTimeMs());
        // The ranges run from the actual minimum to the actual maximum, ids 1 to 7 and commit
        // times 1000 to 5000.
        assertEquals(Optional.of(new NodeIdRange(1, 7)), repository.getNodeIdRange());
        assertEquals(Optional.of(new TransactionCommitTimeRange(1000, 5000)), repository.getTransactionCommitTimeRange());
    }
}

/*
 * Runs a fixed series of repository queries and prints each result. Exactly two arguments are
 * required; otherwise only a usage line is printed and no data source is created. The node ref is
 * resolved to a database id first, and parent links are queried only for a non-null id. The folder
 * uuid then drives three views of the same folder: a flat id list, a walk in batches through a
 * callback, and one paged query.
 */
package org.alfresco.database.connector;

import java.util.Objects;
import java.util.stream.Stream;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.PropertyKey;
import org.alfresco.database.connector.model.PropertyValue;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Example caller: builds a PostgreSQL DataSource from the db.url, db.user and db.password settings,
 * creates JdbcMetadataRepository on it and prints what each call returns for the data already in
 * that database. Arguments: a node ref and a folder uuid.
 */
public class RepositoryExample
{
    public static void main(String[] args)
    {
        if (args.length != 2)
        {
            System.out.println("Arguments: <node ref> <folder uuid>");
            return;
        }
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        // Each setting comes from a JVM system property such as -Ddb.url=...; the literal default
        // is used only when that property is unset.
        dataSource.setURL(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"));
        dataSource.setUser(System.getProperty("db.user", "postgres"));
        dataSource.setPassword(System.getProperty("db.password", ""));
        AlfrescoMetadataRepository repository = new JdbcMetadataRepository(dataSource);
        String nodeRef = args[0];
        String folderId = args[1];

        System.out.println("node id range: " + repository.getNodeIdRange());
        System.out.println("transaction commit time range: " + repository.getTransactionCommitTimeRange());
        System.out.println("min commit time: " + repository.getMinCommitTimeMs());
        System.out.println("tags: " + repository.getAllTags().values());
        Long id = repository.getDBIdFromNodeRef(nodeRef);
        System.out.println("db id of " + nodeRef + ": " + id);
        if (id != null)
        {
            repository.getChildAssocMetaData(new ChildAssocParams(id))
                    .forEach(link -> System.out.println("  parent link: " + describe(link)));
        }
        System.out.println("ids under " + folderId + ": " + repository.getFolderHierarchyNodeIds(folderId));
        // The value 2 is passed with a callback that receives each batch, which prints its size
        // before its nodes.
        repository.forEachNodeInFolder(folderId, 2, batch ->
        {
            System.out.println("batch of " + batch.size() + ":");
            batch.forEach(node -> System.out.println(describe(node)));
        });
        System.out.println("first page of the direct children of " + folderId + ":");
        // Paging from 0 with 10 prints only the first page, and each node's own primaryHierarchy()
        // flag is shown next to it.
        repository.getAlfrescoNodes(NodeParams.searchByFolderId(folderId).withPaging(0, 10).withPrimaryHierarchy(true))
                .forEach(node -> System.out.println("  " + node.getId() + " " + node.getNodeRef()
                        + ", primary hierarchy " + node.primaryHierarchy()));
    }

    /**
     * Prints "none" for a null link, which covers a node whose primary parent association is null.
     */
    private static String describe(ChildAssocMetaData link)
    {
        return link == null ? "none" : "parent " + link.getParentId() + " (" + link.getParentUuid() + ") as {"
                + link.getUri() + "}" + link.getName();
    }

    /**
     * Puts id, ref, type and aspects on the first line, then one indented line each for
     * properties, content data, ACL entries and primary parent.
     */
    private static String describe(AlfrescoNode node)
    {
        return "  " + node.getId() + " " + node.getNodeRef() + ", type " + node.getType() + ", aspects " + node.getAspects()
                + "\n    properties " + node.getNodeProperties().stream().map(property ->
                {
                    PropertyKey key = property.getPropertyKey();
                    PropertyValue value = property.getPropertyValue();
                    // Shows the first non-null of the string, long, double and boolean values, in
                    // that order; a value holding only the long 42 prints as =42, and one with all
                    // four null prints =null.
                    return "{" + key.getUri() + "}" + key.getLocalName() + "[" + key.getLocaleStr() + "]="
                            + Stream.of(value.getStringValue(), value.getLongValue(), value.getDoubleValue(), value.getBooleanValue())
                                    .filter(Objects::nonNull).findFirst().orElse(null);
                }).toList()
                + "\n    content data " + node.getContentData().stream().map(content -> content.getId() + ": "
                        + content.getContentSize() + " bytes " + content.getMimetypeStr() + " " + content.getEncoding()).toList()
                + "\n    acl " + node.getAccessControlList().stream().map(entry -> entry.getKey().getAuthority()
                        + (entry.isAllowed() ? " allowed" : " denied")).toList()
                + "\n    primary parent: " + describe(node.getPrimaryParentAssociation());
    }
}

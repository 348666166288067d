package org.alfresco.database.connector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;

/**
 * AlfrescoMetadataRepository is responsible for querying metadata from a database.
 */
public interface AlfrescoMetadataRepository
{
    /**
     * Return all alfresco nodes matching {@code nodeParams}.
     */
    List<AlfrescoNode> getAlfrescoNodes(NodeParams nodeParams);

    /**
     * Return all alfresco node ids under the given folder.
     * @param folderId the root folder id
     */
    List<Long> getFolderHierarchyNodeIds(String folderId);

    /**
     * Paginate through all alfresco nodes under {@code folderId}, regardless of nesting level. Each batch is sorted by id.
     * @param folderId the root folder id
     */
    default void forEachNodeInFolder(String folderId, int batchSize, Consumer<List<AlfrescoNode>> batchConsumer) {
        // A zero step would never advance the loop below, so only positive batch sizes are
        // accepted.
        if (batchSize <= 0) throw new IllegalArgumentException("Invalid batch size " + batchSize + ".");
        // The full id list is loaded once up front; only node details are fetched page by page.
        List<Long> folderHierarchyNodeIds = getFolderHierarchyNodeIds(folderId);
        for (int offset = 0; offset < folderHierarchyNodeIds.size(); offset += batchSize) {
            // Pages are consecutive slices. For example, 25 ids with batchSize 10 give slices of
            // 10, 10 and 5. The set drops duplicate ids within one slice only, so an id repeated
            // in a later slice is fetched again.
            Set<Long> nodeIds = new LinkedHashSet<>(folderHierarchyNodeIds.subList(offset, Math.min(offset + batchSize, folderHierarchyNodeIds.size())));
            // Copied into a new list so it can be sorted in place, whatever list type the lookup
            // returns.
            List<AlfrescoNode> batch = new ArrayList<>(getAlfrescoNodes(NodeParams.searchByIds(nodeIds)));
            // Ids that match no node can leave a page empty. Such pages are skipped, so the
            // consumer never receives an empty batch.
            if (!batch.isEmpty()) {
                batch.sort(Comparator.comparing(AlfrescoNode::getId));
                batchConsumer.accept(batch);
            }
        }
    }

    /**
     * Return the child association metadata matching {@code childAssocParams}.
     */
    Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams);

    /**
     * Return all tags found in the db.
     */
    Map<String, TagData> getAllTags();

    /**
     * Return the id of the node with given noderef.
     */
    Long getDBIdFromNodeRef(String nodeRef);

    /**
     * Return the earliest commit time in the database.
     */
    Long getMinCommitTimeMs();

    /**
     * Return the minimum and maximum node id in the database.
     */
    Optional<NodeIdRange> getNodeIdRange();

    /**
     * Return the minimum and maximum transaction commit time in the database.
     */
    Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange();
}

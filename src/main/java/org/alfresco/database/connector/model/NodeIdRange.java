package org.alfresco.database.connector.model;

/**
 * Container class holding a pair of longs representing the minimum and maximum node ID from the underlying SQL
 * database.
 *
 * @param minNodeId
 *          The node ID for the node having the lowest node ID among all the nodes of the underlying SQL database.
 * @param maxNodeId
 *          The node ID for the node having the highest node ID among all the nodes of the underlying SQL database.
 *
 */
public record NodeIdRange(long minNodeId, long maxNodeId)
{
    /**
     * Ids must not be negative and min must not exceed max. min equal to max is allowed and
     * describes a single node.
     */
    public NodeIdRange
    {
        if (minNodeId < 0)
        {
            throw new IllegalArgumentException("minNodeId must not be negative: " + minNodeId);
        }
        if (maxNodeId < 0)
        {
            throw new IllegalArgumentException("maxNodeId must not be negative: " + maxNodeId);
        }
        if (minNodeId > maxNodeId)
        {
            throw new IllegalArgumentException(
                    "minNodeId (" + minNodeId + ") must not be greater than maxNodeId (" + maxNodeId + ")");
        }
    }
}

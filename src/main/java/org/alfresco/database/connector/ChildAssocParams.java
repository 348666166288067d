/*
 * Holds a set of association ordinalities, a node id and an optional validity time as one
 * immutable value.
 */
package org.alfresco.database.connector;

import java.time.ZonedDateTime;
import java.util.Set;

public record ChildAssocParams(Set<ParentChildAssociationOrdinality> ordinalities, long id,
                               ZonedDateTime validityDateTime)
{

    /**
     * Uses both ordinalities and leaves the validity time null.
     */
    public ChildAssocParams(final long id)
    {
        this(ParentChildAssociationOrdinality.PRIMARY_AND_SECONDARY, id, null);
    }

}

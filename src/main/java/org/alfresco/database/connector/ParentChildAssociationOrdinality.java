/*
 * Tells primary from secondary parent-child associations and offers an unmodifiable set holding
 * both kinds.
 */
package org.alfresco.database.connector;

import java.util.Set;

public enum ParentChildAssociationOrdinality
{
    PRIMARY, SECONDARY;

    public static final Set<ParentChildAssociationOrdinality> PRIMARY_AND_SECONDARY = Set.of(PRIMARY, SECONDARY);
}

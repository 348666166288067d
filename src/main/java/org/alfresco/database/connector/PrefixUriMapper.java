/*
 * Returns the prefix for a URI; ChildAssocMetaData.asString treats a null or blank result as no
 * prefix.
 */
package org.alfresco.database.connector;

public interface PrefixUriMapper {

    String getUriMapping(String uri);

}

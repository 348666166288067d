/*
 * Mutable, serializable key pairing a node id with an authority string. Both fields start null,
 * and equals and hashCode are not overridden, so two keys with the same values are still different
 * objects in a set or map.
 */
package org.alfresco.database.connector.model;

import java.io.Serializable;

public class AccessControlEntryKey implements Serializable {

    private Long nodeId;
    private String authority;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}

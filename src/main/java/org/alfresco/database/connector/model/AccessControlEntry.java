package org.alfresco.database.connector.model;

import java.io.Serializable;

/**
 * One entry of a node's access control list: whether the key's authority is allowed or denied.
 */
public class AccessControlEntry implements Serializable
{
    /**
     * Holds the node id the entry was read for and the authority.
     */
    private AccessControlEntryKey key;
    private boolean allowed;

    public AccessControlEntryKey getKey()
    {
        return key;
    }

    public void setKey(AccessControlEntryKey key)
    {
        this.key = key;
    }

    public boolean isAllowed()
    {
        return allowed;
    }

    public void setAllowed(boolean allowed)
    {
        this.allowed = allowed;
    }
}

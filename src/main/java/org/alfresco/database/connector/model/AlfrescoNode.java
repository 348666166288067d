/*
 * Mutable bean describing one node: its ids, audit fields, type, properties, aspects, content
 * data, access control entries, parent associations and primary hierarchy. The Jackson annotation
 * makes unknown JSON properties be ignored rather than fail. Collection fields start as empty
 * immutable sets or a list, so their getters return null only if a setter was given null. Callers
 * replace collections through setters instead of adding to them. The primary parent is set
 * directly or through extractPrimaryParentAssociation, which rejects more than one candidate.
 */
package org.alfresco.database.connector.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlfrescoNode
{

    private Long id;
    private Long typeQnameId;
    private String nodeRef;
    private Long aclId;
    /**
     * Primitive, so it reads 0 when never set, while the boxed id fields read null.
     */
    private long timestamp;
    private String creator;
    private String modifier;
    private ZonedDateTime createdAt;
    private ZonedDateTime modifiedAt;
    private ZonedDateTime accessed;
    /**
     * Compared part by part with QName.NODE_DELETED_MARKER in hasBeenMarkedAsDeleted.
     */
    private QName type;

    /**
     * Empty Set.of default, which is immutable; adding to it throws UnsupportedOperationException,
     * so a new set must be passed to the setter.
     */
    private Set<NodeProperty> nodeProperties = Set.of();
    /**
     * Stays null until set, and also after extractPrimaryParentAssociation is given an empty set.
     */
    private ChildAssocMetaData primaryParentAssociation;
    private Set<ChildAssocMetaData> secondaryParentAssociations = Set.of();
    private Set<QName> aspects = Set.of();
    private Set<ContentMetadata> contentData = Set.of();
    private Set<AccessControlEntry> accessControlList = Set.of();

    /**
     * Returned as is by primaryHierarchy(); the default empty List.of cannot be added to.
     */
    private List<String> primaryHierarchy = List.of();

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Set<NodeProperty> getNodeProperties()
    {
        return nodeProperties;
    }

    public void setNodeProperties(final Set<NodeProperty> nodeProperties)
    {
        this.nodeProperties = nodeProperties;
    }

    public String getNodeRef()
    {
        return nodeRef;
    }

    public void setNodeRef(String nodeRef)
    {
        this.nodeRef = nodeRef;
    }

    public Long getTypeQnameId()
    {
        return typeQnameId;
    }

    public void setTypeQnameId(Long typeQnameId)
    {
        this.typeQnameId = typeQnameId;
    }

    public String getCreator()
    {
        return creator;
    }

    public void setCreator(String creator)
    {
        this.creator = creator;
    }

    public String getModifier()
    {
        return modifier;
    }

    public void setModifier(String modifier)
    {
        this.modifier = modifier;
    }

    public ZonedDateTime getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(ZonedDateTime createdAt)
    {
        this.createdAt = createdAt;
    }

    public ZonedDateTime getModifiedAt()
    {
        return modifiedAt;
    }

    public void setModifiedAt(ZonedDateTime modifiedAt)
    {
        this.modifiedAt = modifiedAt;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public Set<QName> getAspects()
    {
        return aspects;
    }

    public void setAspects(final Set<QName> aspects)
    {
        this.aspects = aspects;
    }

    public Set<ContentMetadata> getContentData()
    {
        return contentData;
    }

    public void setContentData(final Set<ContentMetadata> contentData)
    {
        this.contentData = contentData;
    }

    public QName getType()
    {
        return type;
    }

    public void setType(final QName type)
    {
        this.type = type;
    }

    public ZonedDateTime getAccessed()
    {
        return accessed;
    }

    public void setAccessed(ZonedDateTime accessed)
    {
        this.accessed = accessed;
    }

    public Long getAclId()
    {
        return aclId;
    }

    public ChildAssocMetaData getPrimaryParentAssociation()
    {
        return primaryParentAssociation;
    }

    public void setPrimaryParentAssociation(final ChildAssocMetaData primaryParentAssociation)
    {
        this.primaryParentAssociation = primaryParentAssociation;
    }

    /**
     * Accepts zero or one association. An empty set leaves the current primary parent unchanged,
     * one element replaces it, and two or more throw IllegalArgumentException before any field
     * changes. A null argument fails with NullPointerException at size().
     */
    public void extractPrimaryParentAssociation(final Set<ChildAssocMetaData> primaryParentAssociations)
    {
        if (primaryParentAssociations.size() > 1)
        {
            throw new IllegalArgumentException(
                    "There may only be a single primary parent for any node, but found: " + primaryParentAssociations);
        }
        // At this point the set holds at most one element, so findFirst returns that element
        // whatever the set's iteration order.
        primaryParentAssociations.stream()
                .findFirst()
                .ifPresent(this::setPrimaryParentAssociation);
    }

    public Set<ChildAssocMetaData> getSecondaryParentAssociations()
    {
        return secondaryParentAssociations;
    }

    public void setSecondaryParentAssociations(final Set<ChildAssocMetaData> secondaryParentAssociations)
    {
        this.secondaryParentAssociations = secondaryParentAssociations;
    }

    public void setAclId(Long aclId)
    {
        this.aclId = aclId;
    }

    public Set<AccessControlEntry> getAccessControlList()
    {
        return accessControlList;
    }

    public void setAccessControlList(Set<AccessControlEntry> accessControlList)
    {
        this.accessControlList = accessControlList;
    }

    /**
     * Returns the stored list itself, so a mutable list passed to setPrimaryHierarchy stays shared
     * with the caller.
     */
    public List<String> primaryHierarchy()
    {
        return primaryHierarchy;
    }

    public void setPrimaryHierarchy(List<String> primaryHierarchy)
    {
        this.primaryHierarchy = primaryHierarchy;
    }

    /**
     * A null type always gives false. Otherwise both the URI and the local name must equal those
     * of QName.NODE_DELETED_MARKER, so the result does not depend on how QName defines equals.
     */
    public boolean hasBeenMarkedAsDeleted()
    {
        return type != null &&
                QName.NODE_DELETED_MARKER.getUri().equals(type.getUri()) &&
                QName.NODE_DELETED_MARKER.getLocalName().equals(type.getLocalName());
    }

    @Override
    public String toString()
    {
        // Leaves out aclId, typeQnameId, the parent associations, the access control list and the
        // primary hierarchy, so these never show in this text.
        return "AlfrescoNode{" +
                "id=" + id +
                ", nodeRef='" + nodeRef + '\'' +
                ", timestamp=" + timestamp +
                ", creator='" + creator + '\'' +
                ", modifier='" + modifier + '\'' +
                ", createdAt=" + createdAt +
                ", modifiedAt=" + modifiedAt +
                ", accessed=" + accessed +
                ", type=" + type +
                ", nodeProperties=" + nodeProperties +
                ", aspects=" + aspects +
                ", contentData=" + contentData +
                '}';
    }
}

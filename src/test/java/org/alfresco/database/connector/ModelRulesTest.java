/*
 * Checks model and parameter rules without a database: NodeParams validation and the way its
 * builder calls combine, Path rendering, when a property counts as localized, content encoding
 * normalization, primary parent extraction, the deleted marker test and type code lookup.
 */
package org.alfresco.database.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.ContentMetadata;
import org.alfresco.database.connector.model.NodeProperty;
import org.alfresco.database.connector.model.Path;
import org.alfresco.database.connector.model.PropertyKey;
import org.alfresco.database.connector.model.PropertyValue;
import org.alfresco.database.connector.model.PropertyValueType;
import org.alfresco.database.connector.model.QName;
import org.junit.jupiter.api.Test;

class ModelRulesTest
{
    @Test
    void nodeParamsRejectsInvertedRangeAndBadPage()
    {
        // An id range whose begin is above its end, a negative page and a page size of 0 are each
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> NodeParams.searchByIdRange(5, 4));
        assertThrows(IllegalArgumentException.class, () -> NodeParams.searchByIds(Set.of(1L)).withPaging(-1, 10));
        assertThrows(IllegalArgumentException.class, () -> NodeParams.searchByIds(Set.of(1L)).withPaging(0, 0));
    }

    @Test
    void nodeParamsWithKeepsOtherFiltersAndSchemaNeededOnlyWithoutFilters()
    {
        // Each with call keeps the filters set before it, and once a filter such as the folder is
        // set, isSchemaNeeded stays false.
        NodeParams params = NodeParams.searchByFolderId("f1").withIdRange(1, 9).withPrimaryHierarchy(true).withPaging(2, 5);
        assertEquals(Optional.of("f1"), params.getFolderId());
        assertEquals(1, params.getIdRange().orElseThrow().getBegin());
        assertTrue(params.includePrimaryHierarchy());
        assertEquals(2, params.getPaging().orElseThrow().getPage());
        assertFalse(params.isSchemaNeeded());
        // A schema search keeps its flag through later paging and hierarchy calls.
        assertTrue(NodeParams.searchForSchemaNode().withPaging(0, 1).withPrimaryHierarchy(true).isSchemaNeeded());
    }

    @Test
    void pathRendersRootFirstWithAndWithoutPrefix()
    {
        ChildAssocMetaData leaf = new ChildAssocMetaData(3, 2, "urn:a", "doc");
        ChildAssocMetaData folder = new ChildAssocMetaData(2, 1, "urn:b", "folder");
        // The list runs from the leaf upward, yet the rendered path starts at the root.
        Path path = new Path(List.of(leaf, folder));
        // The prefix function is applied to each segment's uri; where it returns null, as for doc,
        // the segment gets no prefix.
        assertEquals("/a:folder/doc", path.asString(uri -> uri.equals("urn:b") ? "a" : null));
        assertEquals("/folder/doc", path.asStringNoPrefix());
        // An empty path renders as a single slash.
        assertEquals("/", new Path().asString(uri -> "x"));
    }

    @Test
    void propertyIsLocalizedOnlyForNonDefaultStrings()
    {
        // Only a string value whose locale is not .default counts as localized; a long in en_US
        // does not.
        assertTrue(property("en_US", PropertyValueType.STRING).isLocalized());
        assertFalse(property(".default", PropertyValueType.STRING).isLocalized());
        assertFalse(property("en_US", PropertyValueType.LONG).isLocalized());
    }

    private static NodeProperty property(String locale, PropertyValueType type)
    {
        PropertyKey key = new PropertyKey();
        key.setLocaleStr(locale);
        PropertyValue value = new PropertyValue();
        value.setActualType(type.getOrd());
        NodeProperty property = new NodeProperty();
        property.setPropertyKey(key);
        property.setPropertyValue(value);
        return property;
    }

    @Test
    void contentEncodingIsNormalised()
    {
        ContentMetadata content = new ContentMetadata();
        // An unset encoding reads as null, a known alias becomes its canonical name and an unknown
        // name is only upper-cased.
        assertNull(content.getEncoding());
        content.setEncodingStr("utf8");
        assertEquals("UTF-8", content.getEncoding());
        content.setEncodingStr("x-no-such-enc");
        assertEquals("X-NO-SUCH-ENC", content.getEncoding());
    }

    @Test
    void primaryParentAndDeletedMarker()
    {
        AlfrescoNode node = new AlfrescoNode();
        ChildAssocMetaData parent = new ChildAssocMetaData(2, 1, "urn:a", "p");
        node.extractPrimaryParentAssociation(Set.of(parent));
        // An empty set leaves the primary parent found earlier in place, while two candidates are
        // rejected.
        node.extractPrimaryParentAssociation(Set.of());
        assertSame(parent, node.getPrimaryParentAssociation());
        assertThrows(IllegalArgumentException.class,
                () -> node.extractPrimaryParentAssociation(Set.of(parent, new ChildAssocMetaData(2, 5, "urn:a", "q"))));

        assertFalse(node.hasBeenMarkedAsDeleted());
        node.setType(QName.createQName("urn:a", "deleted"));
        // A matching local name is not enough; the uri must be the marker's as well.
        assertFalse(node.hasBeenMarkedAsDeleted());
        node.setType(QName.createQName(QName.NODE_DELETED_MARKER.getUri(), "deleted"));
        assertTrue(node.hasBeenMarkedAsDeleted());
    }

    @Test
    void propertyValueTypeHasNoCodeEight()
    {
        // Code 8 resolves to no type, while code 11 resolves to CONTENT.
        assertNull(PropertyValueType.getPropertyValueType(8));
        assertEquals(PropertyValueType.CONTENT, PropertyValueType.getPropertyValueType(11));
    }
}

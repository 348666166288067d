/*
 * Gives each property value type a fixed integer code and maps codes back to types.
 * getPropertyValueType uses a map that is built once, when the enum class is initialised.
 */
package org.alfresco.database.connector.model;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum PropertyValueType {

    NULL(0),
    BOOLEAN(1),
    INTEGER(2),
    LONG(3),
    FLOAT(4),
    DOUBLE(5),
    STRING(6),
    DATE(7),
    /**
     * The codes skip 8, so looking up 8 returns null.
     */
    SERIALIZABLE(9),
    MLTEXT(10),
    CONTENT(11),
    NODEREF(12),
    CHILD_ASSOC_REF(13),
    ASSOC_REF(14),
    QNAME(15),
    PATH(16),
    LOCALE(17),
    VERSION_NUMBER(18),
    COLLECTION(19),
    PERIOD(20),
    CONTENT_DATA_ID(21),
    SEALED_OBJECT(22),
    ;

    static Map<Integer, PropertyValueType> valueTypesByOrdinalNumber;

    static
    {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two constants
        // sharing a code would make the class fail to initialise.
        valueTypesByOrdinalNumber = Arrays.stream(values())
                .collect(Collectors.toMap(PropertyValueType::getOrd, e -> e));
    }

    private PropertyValueType(int ord) {
        this.ord = ord;
    }

    private int ord;

    public int getOrd() {
        return ord;
    }

    /**
     * Returns null for any code without a constant, such as 8 or 23.
     */
    public static PropertyValueType getPropertyValueType(final int ord) {
        return valueTypesByOrdinalNumber.get(ord);
    }

}

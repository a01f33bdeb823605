// Stand-in for the vAPI bindings helpers com.vmware.vapi.internal.bindings.BindingsUtil (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;

/**
 * Helpers the generated structure classes delegate to. Equality, hash code and text of a
 * structure are those of its data value.
 */
public final class BindingsUtil {
    private static final TypeConverter CONVERTER = new TypeConverterImpl();

    private BindingsUtil() {
    }

    public static DataValue toDataValue(Object value, Type type) {
        return CONVERTER.convertToVapi(value, type);
    }

    /**
     * The form of older generated structures: the type of the named field of the structure type.
     */
    public static DataValue toDataValue(Object value, StructType structType, String fieldName) {
        return toDataValue(value, structType.getField(fieldName));
    }

    public static boolean areEqual(Structure structure, Object other) {
        return other != null && other.getClass() == structure.getClass()
                && structure._getDataValue().equals(((Structure) other)._getDataValue());
    }

    public static int computeHashCode(Structure structure) {
        return structure._getDataValue().hashCode();
    }

    public static String convertToString(Structure structure, StructValue dynamicFields) {
        return structure._getDataValue().toString();
    }

    /**
     * @return whether the value is a structure of the type the binding class describes
     */
    public static boolean hasTypeNameOf(StructValue value, Class<? extends Structure> clazz) {
        return classType(clazz).getName().equals(value.getName());
    }

    /**
     * @return the structure's data value rebuilt as an instance of the given binding class
     */
    public static <T extends Structure> T convertTo(Structure structure, Class<T> clazz) {
        return clazz.cast(CONVERTER.convertToJava(structure._getDataValue(), classType(clazz)));
    }

    /**
     * Fills a structure value with the fields of a static structure, read through its getters.
     */
    static <T extends StructValue> T fillDataValue(StaticStructure structure, T value) {
        StructType type = structure._getType();
        for (String field : type.getFieldNames()) {
            Object fieldValue = TypeConverterImpl.invoke(
                    TypeConverterImpl.findMethod(structure.getClass(), TypeConverterImpl.getterName(type, field), 0),
                    structure);
            value.setField(field, CONVERTER.convertToVapi(fieldValue, type.getField(field)));
        }
        return value;
    }

    private static StructType classType(Class<? extends Structure> clazz) {
        return (StructType) TypeConverterImpl.invokeStatic(clazz, "_getClassType");
    }
}

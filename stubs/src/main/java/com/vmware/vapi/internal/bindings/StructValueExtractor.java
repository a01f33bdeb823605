// Stand-in for the vAPI skeleton input reader com.vmware.vapi.internal.bindings.StructValueExtractor (outside code).
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;

/**
 * Reads the Java arguments of an operation from its input structure.
 */
public class StructValueExtractor {
    private final StructValue value;
    private final StructType type;
    private final TypeConverter converter;

    public StructValueExtractor(StructValue value, StructType type, TypeConverter converter) {
        this.value = value;
        this.type = type;
        this.converter = converter;
    }

    public <T> T valueForField(String fieldName) {
        return converter.convertToJava(value.getField(fieldName), type.getField(fieldName));
    }
}

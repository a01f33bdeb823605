// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.MapType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a map (Java Map; on the wire a ListValue of {@code map-entry} structures with the
 * fields {@code key} and {@code value}).
 */
public class MapType implements Type {
    private final Type keyType;
    private final Type valueType;

    public MapType(Type keyType, Type valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }

    public Type getKeyType() {
        return keyType;
    }

    public Type getValueType() {
        return valueType;
    }
}

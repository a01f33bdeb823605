// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.OptionalType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a value that may be unset (OptionalValue, Java null when unset).
 */
public class OptionalType implements Type {
    private final Type elementType;

    public OptionalType(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }
}

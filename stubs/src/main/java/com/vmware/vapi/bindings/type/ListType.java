// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.ListType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a list (ListValue, Java List).
 */
public class ListType implements Type {
    private final Type elementType;

    public ListType(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }
}

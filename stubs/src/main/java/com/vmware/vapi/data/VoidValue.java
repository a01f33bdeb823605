// Stand-in for the vAPI data value com.vmware.vapi.data.VoidValue (outside code).
package com.vmware.vapi.data;

/**
 * The result of an operation that returns nothing.
 */
public final class VoidValue implements DataValue {
    private static final long serialVersionUID = 1L;
    private static final VoidValue INSTANCE = new VoidValue();

    private VoidValue() {
    }

    public static VoidValue getInstance() {
        return INSTANCE;
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "void";
    }
}

// Stand-in for the vAPI data value com.vmware.vapi.data.ErrorValue (outside code).
package com.vmware.vapi.data;

/**
 * A structure that describes an error reported by an operation.
 */
public class ErrorValue extends StructValue {
    private static final long serialVersionUID = 1L;

    public ErrorValue(String name) {
        super(name);
    }

    @Override
    StructValue newInstance(String structName) {
        return new ErrorValue(structName);
    }
}

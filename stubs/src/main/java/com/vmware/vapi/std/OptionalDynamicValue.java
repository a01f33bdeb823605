// Stand-in for the vAPI standard structure com.vmware.vapi.std.OptionalDynamicValue (outside code).
package com.vmware.vapi.std;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

/**
 * A value of any type that may be unset (null).
 */
public final class OptionalDynamicValue extends StaticStructureBase {
    private static final long serialVersionUID = 1L;

    private DataValue value;

    public OptionalDynamicValue() {
    }

    public OptionalDynamicValue(DataValue value) {
        this.value = value;
    }

    public DataValue getValue() {
        return value;
    }

    public void setValue(DataValue value) {
        this.value = value;
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.optionalDynamicValue;
    }

    public static StructType _getClassType() {
        return StructDefinitions.optionalDynamicValue;
    }
}

/*
 * Builds, at class load, the single field-less struct descriptor for the VM tags status structure,
 * with the generic StructValue binding.
 */
package com.vmware.vcenter.vm;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.vcenter.vm.tags</code> interface.
 */
public class TagsDefinitions {
    public static final StructType status = struct("com.vmware.vcenter.vm.tags.status");

    private static StructType struct(String name) {
        // A separate empty field map per descriptor.
        return new StructType(name, new LinkedHashMap<String, Type>(), StructValue.class, null, false, null, null);
    }
}

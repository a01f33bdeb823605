/*
 * Creates, at class load, the one field-less struct descriptor for the status structure of host
 * tag associations, bound to the generic StructValue class.
 */
package com.vmware.vcenter.tags.host;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.vcenter.tags.host.associations</code> interface.
 */
public class AssociationsDefinitions {
    public static final StructType status = struct("com.vmware.vcenter.tags.host.associations.status");

    private static StructType struct(String name) {
        // A new empty field map is built for each descriptor, so none share fields.
        return new StructType(name, new LinkedHashMap<String, Type>(), StructValue.class, null, false, null, null);
    }
}

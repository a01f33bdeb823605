/*
 * Provides three field-less struct descriptors for the host tags interface, each built once at
 * class load with the generic StructValue binding. Unlike the tag association variants, it has no
 * iteration spec.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.vcenter.tags.host</code> interface.
 */
public class HostDefinitions {
    public static final StructType filterSpec = struct("com.vmware.vcenter.tags.host.filter_spec");
    public static final StructType summary = struct("com.vmware.vcenter.tags.host.summary");
    public static final StructType listResult = struct("com.vmware.vcenter.tags.host.list_result");

    private static StructType struct(String name) {
        // Every descriptor gets a separate empty field map and the same generic binding.
        return new StructType(name, new LinkedHashMap<String, Type>(), StructValue.class, null, false, null, null);
    }
}

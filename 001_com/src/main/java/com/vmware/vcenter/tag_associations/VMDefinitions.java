/*
 * Declares the four field-less struct descriptors of the VM tag association interface, built once
 * at class load and bound to the generic StructValue class. It mirrors the host variant in the
 * same package, with VM in each name.
 */
package com.vmware.vcenter.tag_associations;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;

/**
 * Type descriptors of the <code>com.vmware.vcenter.tag_associations.VM</code> interface.
 */
public class VMDefinitions {
    /**
     * The segment VM keeps its capitals inside the name, unlike the lower-case host segment of the
     * sibling class.
     */
    public static final StructType iterationSpec = struct("com.vmware.vcenter.tag_associations.VM.iteration_spec");
    public static final StructType filterSpec = struct("com.vmware.vcenter.tag_associations.VM.filter_spec");
    public static final StructType summary = struct("com.vmware.vcenter.tag_associations.VM.summary");
    public static final StructType listResult = struct("com.vmware.vcenter.tag_associations.VM.list_result");

    private static StructType struct(String name) {
        // A new empty field map per descriptor, so none share fields.
        return new StructType(name, new LinkedHashMap<String, Type>(), StructValue.class, null, false, null, null);
    }
}

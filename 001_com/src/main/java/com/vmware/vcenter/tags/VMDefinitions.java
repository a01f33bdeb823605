/*
 * Builds the type descriptors the VM tags bindings use: three structure descriptors, then the
 * input and output descriptors of list and delete. Each input is a one-field struct named
 * operation-input. List takes an optional filter spec and returns the list result; delete takes a
 * string tag and returns nothing.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type descriptors of the <code>com.vmware.vcenter.tags.VM</code> interface.
 */
public class VMDefinitions {
    /**
     * FilterSpec and ListResult are bound to their own classes, while summary keeps the generic
     * StructValue binding.
     */
    public static final StructType filterSpec = struct("com.vmware.vcenter.tags.VM.filter_spec", VMTypes.FilterSpec.class);
    public static final StructType summary = struct("com.vmware.vcenter.tags.VM.summary", StructValue.class);
    public static final StructType listResult = struct("com.vmware.vcenter.tags.VM.list_result", VMTypes.ListResult.class);

    /**
     * Static fields initialize in textual order, so filterSpec must be declared above this line;
     * otherwise the optional type would wrap null.
     */
    public static final StructType __listInput = input("filter", new OptionalType(filterSpec));
    /**
     * The same order rule applies: listResult is already set here, so this alias holds that
     * descriptor and not null.
     */
    public static final Type __listOutput = listResult;
    public static final StructType __deleteInput = input("tag", new StringType());
    public static final Type __deleteOutput = new VoidType();

    private static StructType struct(String name, Class<?> bindingClass) {
        // Apart from the name, the binding class is the only thing that varies between the three
        // structure descriptors.
        return new StructType(name, new LinkedHashMap<String, Type>(), bindingClass, null, false, null, null);
    }

    private static StructType input(String field, Type type) {
        // LinkedHashMap keeps fields in insertion order; each input here has exactly one field.
        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        fields.put(field, type);
        // Both inputs share the name operation-input and are told apart only by their single
        // field.
        return new StructType("operation-input", fields, StructValue.class, null, false, null, null);
    }
}

/*
 * Builds, once at class load, the vAPI binding types for a service-control interface. These are an
 * info struct with a single enum field, "status", and the input and output types of the start,
 * stop, restart and get operations. Each operation's input struct has exactly one field,
 * "service_id", typed as an identifier of the resource type "com.vmware.cis.component.Service".
 * Start, stop and restart return void, and get returns the info struct. The static block builds
 * info first, so the get output's type reference can hand it back whenever it is resolved.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlDefinitions {
    public static final StructType info;
    public static final StructType __startInput;
    public static final Type __startOutput;
    public static final StructType __stopInput;
    public static final Type __stopOutput;
    public static final StructType __restartInput;
    public static final Type __restartOutput;
    public static final StructType __getInput;
    public static final Type __getOutput;
    static {
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        // A LinkedHashMap keeps the fields of info in insertion order, unlike the plain HashMap
        // used for the operation inputs below.
        fields = new LinkedHashMap<String, Type>();
                // Maps each field's canonical name to its Java naming details, and is passed to
                // the info struct as its last argument.
                fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
                // The enum values are bound to the nested ControlTypes.Info.Status class.
                fields.put("status", new EnumType("com.vmware.cis.component.service.control.info.status", com.vmware.cis.component.service.ControlTypes.Info.Status.class));
                // The canonical name and the mapped name are both "status", and the Java accessors
                // are getStatus and setStatus.
                details = new StructType.FieldNameDetails("status", "status", "getStatus", "setStatus");
                fieldNameDetails.put(details.getCanonicalName(), details);
                validators = null;
        // Unlike the operation inputs, info is bound to the ControlTypes.Info class instead of the
        // generic StructValue.
        info = new StructType("com.vmware.cis.component.service.control.info", fields, ControlTypes.Info.class, validators, false, null, fieldNameDetails);
                // Each operation gets its own map, so the four input structs share no state even
                // though their single field is identical.
                fields = new HashMap<String, Type>();
                fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
                validators = null;
        __startInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                __startOutput = new VoidType();
                fields = new HashMap<String, Type>();
                fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
                validators = null;
        __stopInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                __stopOutput = new VoidType();
                fields = new HashMap<String, Type>();
                fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
                validators = null;
        __restartInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                __restartOutput = new VoidType();
                fields = new HashMap<String, Type>();
                fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
                validators = null;
        __getInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
                // The TypeReference defers the lookup of info until resolve is called. When that
                // happens, resolve reads the static field, which was already assigned earlier in
                // this block.
                __getOutput = new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return info;
            }
        };
    }
}

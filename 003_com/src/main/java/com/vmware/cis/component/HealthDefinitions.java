/*
 * Builds, once at class load, the vAPI type descriptions for the health interface's
 * invalidate_cache_entry operation: an input struct holding one string field, service_id, and a
 * void output. The stub and both server-side interfaces read these two constants to build and
 * unpack requests.
 */
package com.vmware.cis.component;

import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDefinitions {

    // Input and output definition for invalidate_cache_entry operation
    public static final com.vmware.vapi.bindings.type.StructType __invalidateCacheEntryInput;
    public static final com.vmware.vapi.bindings.type.Type __invalidateCacheEntryOutput;

    static {
        Map<String, com.vmware.vapi.bindings.type.Type> fields = null;
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetails = null;
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;


        // Input Type definitions
        fields = new HashMap<String, com.vmware.vapi.bindings.type.Type>();
        fields.put("service_id", new com.vmware.vapi.bindings.type.StringType());
        validators = null;
        // The struct is named operation-input and carries no validators. Its single field key must
        // match the name the stub adds and the skeletons extract.
        __invalidateCacheEntryInput =  new com.vmware.vapi.bindings.type.StructType("operation-input", fields,
            com.vmware.vapi.data.StructValue.class, validators, false, null, null);



        // Output Type definitions
        __invalidateCacheEntryOutput = new com.vmware.vapi.bindings.type.VoidType();

    }
}

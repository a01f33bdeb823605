/*
 * Builds the vAPI type descriptions that the server interfaces and the client stub share when
 * converting between Java values and structures. All of them are built once, in a static
 * initializer. The info structure holds one required string, metadata. The setSpec structure holds
 * resource_key and an optional metadata. Each operation gets an input structure named
 * "operation-input" that lists its parameters, plus an output type: void for set, a list of
 * strings for list, and a reference to info for get.
 */
package com.vmware.cis.component.service.configuration;

import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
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

public class DefinitionDefinitions {

/**
* info definition for com.vmware.cis.component.service.configuration.definition.info datatype
*/
    public static final StructType info;

/**
* setSpec definition for com.vmware.cis.component.service.configuration.definition.set_spec datatype
*/
    public static final StructType setSpec;

/**
*   definition for operation-input
*/
    public static final StructType __setInput;

/**
*   definition for operation-output
*/
    public static final Type __setOutput;

/**
*   definition for operation-input
*/
    public static final StructType __listInput;

/**
*   definition for operation-output
*/
    public static final Type __listOutput;

/**
*   definition for operation-input
*/
    public static final StructType __getInput;

/**
*   definition for operation-output
*/
    public static final Type __getOutput;

    static {
        // These locals are reused for every type built below; each block assigns new maps before
        // filling them, so no two structures share a map.
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

        // LinkedHashMap keeps the declared field order for the named data structures; the
        // operation inputs further down use HashMap instead.
        fields = new LinkedHashMap<>();
        fieldNameDetails = new HashMap<>();
        fields.put("metadata", new StringType());
        // Maps the wire name to the Java property and accessor names, for example resource_key to
        // resourceKey, getResourceKey and setResourceKey.
        details = new StructType.FieldNameDetails("metadata", "metadata", "getMetadata", "setMetadata");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        // Binds the structure to DefinitionTypes.Info, so values converted with it become
        // instances of that class.
        info = new StructType("com.vmware.cis.component.service.configuration.definition.info", fields,
                DefinitionTypes.Info.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<>();
        fieldNameDetails = new HashMap<>();
        fields.put("resource_key", new StringType());
        details = new StructType.FieldNameDetails("resource_key", "resourceKey", "getResourceKey", "setResourceKey");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // metadata is wrapped in OptionalType here, so a SetSpec may leave it out, while in info
        // the same field is a plain required string.
        fields.put("metadata", new OptionalType(new StringType()));
        details = new StructType.FieldNameDetails("metadata", "metadata", "getMetadata", "setMetadata");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        setSpec = new StructType("com.vmware.cis.component.service.configuration.definition.set_spec", fields,
                DefinitionTypes.SetSpec.class, validators, false, null, fieldNameDetails);

        fields = new HashMap<>();
        // IdType marks service_id as an identifier of the resource type
        // com.vmware.cis.component.Service rather than a plain string.
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        // The element type is reached through a TypeReference, so it is fetched from setSpec only
        // when resolve() is called.
        fields.put("config_def", new ListType(new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return DefinitionDefinitions.setSpec;
            }
        }));
        validators = null;
        // Operation inputs bind to the generic StructValue class and pass no field-name details,
        // unlike info and setSpec.
        __setInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
        __setOutput = new VoidType();

        fields = new HashMap<>();
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        validators = null;
        __listInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
        // list returns plain strings, the resource keys, rather than structures.
        __listOutput = new ListType(new StringType());

        fields = new HashMap<>();
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        fields.put("resource_key", new StringType());
        validators = null;
        __getInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);
        // __getOutput is a reference that returns info when resolved, not the info object itself.
        __getOutput = new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return DefinitionDefinitions.info;
            }
        };
    }
}

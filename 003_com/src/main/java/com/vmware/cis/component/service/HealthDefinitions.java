/*
 * Builds the type descriptions used by the health skeleton and HealthTypes once, when the class is
 * loaded: the info structure, the input structures of get and list, and their output types. The
 * static block reuses a few local variables, reassigning fields to a new map before each
 * description. Both output types reach info through TypeReferences, which read the static field
 * when resolve is called.
 */
package com.vmware.cis.component.service;

/**
 * Type definitions of 'com.vmware.cis.component.service.health' <p>
 *
 * The <tt>com.vmware.cis.component.service.health</tt> service provides a unified way
 * to retrieve the health of a service.
 */
public class HealthDefinitions {
    public final static com.vmware.vapi.bindings.type.StructType info;
    public final static com.vmware.vapi.bindings.type.StructType __getInput;
    public final static com.vmware.vapi.bindings.type.Type __getOutput;
    public final static com.vmware.vapi.bindings.type.StructType __listInput;
    public final static com.vmware.vapi.bindings.type.Type __listOutput;

    static {
        // Scratch variables shared by all the descriptions below.
        java.util.Map<String, com.vmware.vapi.bindings.type.Type> fields = null;
        java.util.Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>
                fieldNameDetails = null;
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails details = null;
        java.util.List<com.vmware.vapi.internal.data.ConstraintValidator>
                validators = null;
        // LinkedHashMap keeps info's fields in the order they are put: time_received, status_code,
        // messages, resc_bundle_service_id.
        fields = new java.util.LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        fieldNameDetails = new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        fields.put("time_received", new com.vmware.vapi.bindings.type.DateTimeType());
        // Pairs the wire name with the Java property and accessor names; the details are stored by
        // canonical name.
        details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("time_received", "timeReceived", "getTimeReceived", "setTimeReceived");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // The enum type links its canonical name to the HealthTypes.Info.Code class.
        fields.put("status_code", new com.vmware.vapi.bindings.type.EnumType("com.vmware.cis.component.service.health.info.code", com.vmware.cis.component.service.HealthTypes.Info.Code.class));
        details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("status_code", "statusCode", "getStatusCode", "setStatusCode");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // messages is a list whose element type is resolved through a reference to the standard
        // localizable-message structure.
        fields.put("messages", new com.vmware.vapi.bindings.type.ListType(
                new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.StructDefinitions.localizableMessage;
                    }
                }
                ));
        details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("messages", "messages", "getMessages", "setMessages");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // The id type is tagged with the resource type string, and the same tag is used again for
        // the get and list inputs.
        fields.put("resc_bundle_service_id", new com.vmware.vapi.bindings.type.IdType(
                "com.vmware.cis.component.Service"));
        details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("resc_bundle_service_id", "rescBundleServiceId", "getRescBundleServiceId", "setRescBundleServiceId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        // The info struct is bound to HealthTypes.Info, has no validators and uses the field
        // details gathered above.
        info = new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.component.service.health.info",
                fields,
                com.vmware.cis.component.service.HealthTypes.Info.class,
                validators, false, null,
                fieldNameDetails);
        // A new map is created instead of clearing the old one, so the map already handed to info
        // is not modified afterwards.
        fields = new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>();
        fields.put("id", new com.vmware.vapi.bindings.type.IdType(
                "com.vmware.cis.component.Service"));
        validators = null;
        // Both operation inputs are named "operation-input", bind to a plain StructValue and carry
        // no field-name details.
        __getInput = new com.vmware.vapi.bindings.type.StructType(
                "operation-input",
                fields,
                com.vmware.vapi.data.StructValue.class,
                validators, false, null,
                null);
        // resolve reads info at call time; info is assigned above in this block, so the reference
        // resolves to the built struct.
        __getOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
            @Override
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return HealthDefinitions.info;
            }
        };
        fields = new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>();
        // list takes a list of service ids under the field name "ids".
        fields.put("ids", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.IdType(
                "com.vmware.cis.component.Service")));
        validators = null;
        __listInput = new com.vmware.vapi.bindings.type.StructType(
                "operation-input",
                fields,
                com.vmware.vapi.data.StructValue.class,
                validators, false, null,
                null);
        // The list output is a map from service id to an info structure.
        __listOutput = new com.vmware.vapi.bindings.type.MapType(new com.vmware.vapi.bindings.type.IdType(
                "com.vmware.cis.component.Service"),
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() {
                    return HealthDefinitions.info;
                }
            }
        );
    }
}

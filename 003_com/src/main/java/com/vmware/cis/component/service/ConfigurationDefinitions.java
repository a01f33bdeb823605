/*
 * Builds, once when the class is initialized, the static descriptors for the configuration
 * service's data: four named structs (info, updateSpec, response, responseError), plus one input
 * struct and one output reference for each of the get, validate, update and forceUpdate
 * operations. Each named struct pairs a map from field name to field type with its bound Java
 * class. It also has a table that links each field's wire name to its Java property, getter and
 * setter names. Fields that point at another struct use TypeReference objects, whose resolve()
 * reads the target field only when it is called. ConfigurationStub passes these input and output
 * descriptors on every call it makes.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.type.MapType;

/**
 * Type definitions for the structures and operations of {@link Configuration}.
 */
public class ConfigurationDefinitions {
    /**
     * Service configuration parameter info, holding the parameters as string
     * key-value pairs.
     */
    public final static com.vmware.vapi.bindings.type.StructType info = new com.vmware.vapi.bindings.type.StructType(
        "com.vmware.cis.component.service.configuration.info",
        new java.util.LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                // The double-brace form is an anonymous LinkedHashMap subclass, and its instance
                // initializer runs these puts, so fields keep the order in which they are put.
                // parameters maps string keys to string values, so every configuration value,
                // numeric or not, travels as a String that the caller must convert.
                put("parameters", new MapType(new com.vmware.vapi.bindings.type.StringType(), new com.vmware.vapi.bindings.type.StringType()));
            }},
        ConfigurationTypes.Info.class,
        null,
        false,
        null,
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>() {{
            {
                // Each inner brace block scopes its own fieldName local, so the same variable name
                // can be declared again for every field. The four arguments are the wire name, the
                // Java property name, and the getter and setter names. The wire name here,
                // parameters, equals the key used in the field-type map above.
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "parameters",
                    "parameters",
                    "getParameters",
                    "setParameters");
                // The details are keyed by canonical name, so a second entry with the same
                // canonical name would replace the first in this HashMap.
                put(fieldName.getCanonicalName(), fieldName);
            }
        }});


    /**
     * Specification that is used by the {@link Configuration#validate},
     * {@link Configuration#update} and {@link Configuration#forceUpdate}
     * operations.
     * 
     * @field ResourceKey key of the resource to configure.
     * @field Add parameters to be added to the service configuration.
     * @field Update parameters to be updated in the service configuration.
     */
    public final static com.vmware.vapi.bindings.type.StructType updateSpec = new com.vmware.vapi.bindings.type.StructType(
        "com.vmware.cis.component.service.configuration.update_spec",
        new java.util.LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                // resource_key is a plain string with no OptionalType wrapper, unlike the name
                // field of responseError.
                put("resource_key", new com.vmware.vapi.bindings.type.StringType());
                // add and update have the same string-to-string shape as info.parameters. They are
                // separate fields, so one spec can carry new keys and changed keys at the same
                // time.
                put("add", new MapType(new com.vmware.vapi.bindings.type.StringType(), new com.vmware.vapi.bindings.type.StringType()));
                put("update", new MapType(new com.vmware.vapi.bindings.type.StringType(), new com.vmware.vapi.bindings.type.StringType()));
            }},
        ConfigurationTypes.UpdateSpec.class,
        null,
        false,
        null,
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>() {{
            {
                // resource_key is the field in this struct whose Java name differs from its wire
                // name: it maps to resourceKey, getResourceKey and setResourceKey. Renaming the
                // field means changing these four strings and the field-map key above together.
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "resource_key",
                    "resourceKey",
                    "getResourceKey",
                    "setResourceKey");
                put(fieldName.getCanonicalName(), fieldName);
            }
            {
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "add",
                    "add",
                    "getAdd",
                    "setAdd");
                put(fieldName.getCanonicalName(), fieldName);
            }
            {
                // The wire name must equal the "update" key put into the field-type map of this
                // struct.
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "update",
                    "update",
                    "getUpdate",
                    "setUpdate");
                put(fieldName.getCanonicalName(), fieldName);
            }
        }});


    /**
     * Response from the {@link Configuration#validate},
     * {@link Configuration#update} and {@link Configuration#forceUpdate}
     * operations.
     * 
     * @field Success overall process result.
     * @field Errors list of {@link #responseError} entries.
     */
    public final static com.vmware.vapi.bindings.type.StructType response = new com.vmware.vapi.bindings.type.StructType(
        "com.vmware.cis.component.service.configuration.response",
        new java.util.LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                put("success", new com.vmware.vapi.bindings.type.BooleanType());
                // The element type is reached through a TypeReference because responseError is
                // declared further down. Static fields initialize in textual order, so reading
                // responseError directly here would give null, while resolve() reads it only when
                // called, after class initialization has finished.
                put("errors", new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return responseError;
                    }
                }));
            }},
        ConfigurationTypes.Response.class,
        null,
        false,
        null,
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>() {{
            {
                // success is a single boolean for the whole call, alongside the list of individual
                // errors.
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "success",
                    "success",
                    "getSuccess",
                    "setSuccess");
                put(fieldName.getCanonicalName(), fieldName);
            }
            {
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "errors",
                    "errors",
                    "getErrors",
                    "setErrors");
                put(fieldName.getCanonicalName(), fieldName);
            }
        }});


    /**
     * Error entry of a {@link #response}.
     * 
     * @field Name optional name the error relates to.
     * @field Error localizable error message.
     * @field ResourceBundleId identifier of the service generating this error.
     */
    public final static com.vmware.vapi.bindings.type.StructType responseError = new com.vmware.vapi.bindings.type.StructType(
        "com.vmware.cis.component.service.configuration.response_error",
        new java.util.LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                // name is the only field of this struct wrapped in OptionalType, so it may be
                // absent from an entry; error and resource_bundle_id carry no such wrapper.
                put("name", new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.StringType()));
                // The message type comes from the standard struct definitions and is also read
                // only when resolve() is called, not while this map is built.
                put("error", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.StructDefinitions.localizableMessage;
                    }
                });
                // resource_bundle_id uses an identifier type tagged with the same resource type
                // string as the service_id field of every operation input below.
                put("resource_bundle_id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.component.Service"));
            }},
        ConfigurationTypes.ResponseError.class,
        null,
        false,
        null,
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>() {{
            {
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "name",
                    "name",
                    "getName",
                    "setName");
                put(fieldName.getCanonicalName(), fieldName);
            }
            {
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "error",
                    "error",
                    "getError",
                    "setError");
                put(fieldName.getCanonicalName(), fieldName);
            }
            {
                // Like resourceKey, the wire name resource_bundle_id maps to the Java property
                // resourceBundleId and its matching getter and setter.
                com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldName = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                    "resource_bundle_id",
                    "resourceBundleId",
                    "getResourceBundleId",
                    "setResourceBundleId");
                put(fieldName.getCanonicalName(), fieldName);
            }
        }});


    /**
     * Input of the {@link Configuration#get} operation.
     */
    public final static com.vmware.vapi.bindings.type.StructType __getInput = new com.vmware.vapi.bindings.type.StructType(
        "operation-input",
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                // Operation inputs are all named "operation-input" and bound to the generic
                // StructValue class instead of a ConfigurationTypes class. They use a plain
                // HashMap with no field-name table. The stub fills service_id and resource_key by
                // these exact key strings.
                put("service_id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.component.Service"));
                put("resource_key", new com.vmware.vapi.bindings.type.StringType());
            }},
        com.vmware.vapi.data.StructValue.class,
        null,
        false,
        null,
        null);

    /**
     * Output of the {@link Configuration#get} operation.
     */
    public final static com.vmware.vapi.bindings.type.Type __getOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
        @Override
        public com.vmware.vapi.bindings.type.StructType resolve() {
            // get returns an Info. info is declared above this field, so this resolve() returns an
            // already initialized descriptor.
            return info;
        }
    };

    /**
     * Input of the {@link Configuration#validate} operation.
     */
    public final static com.vmware.vapi.bindings.type.StructType __validateInput = new com.vmware.vapi.bindings.type.StructType(
        "operation-input",
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                put("service_id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.component.Service"));
                // validate, update and forceUpdate each declare the same two input fields,
                // service_id and config, and config resolves to updateSpec in all three. The three
                // input descriptors are separate objects, so a change to one does not reach the
                // others.
                put("config", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return updateSpec;
                    }
                });
            }},
        com.vmware.vapi.data.StructValue.class,
        null,
        false,
        null,
        null);

    /**
     * Output of the {@link Configuration#validate} operation.
     */
    public final static com.vmware.vapi.bindings.type.Type __validateOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
        @Override
        public com.vmware.vapi.bindings.type.StructType resolve() {
            // validate, update and forceUpdate all report their outcome through the same response
            // struct.
            return response;
        }
    };

    /**
     * Input of the {@link Configuration#update} operation.
     */
    public final static com.vmware.vapi.bindings.type.StructType __updateInput = new com.vmware.vapi.bindings.type.StructType(
        "operation-input",
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                put("service_id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.component.Service"));
                // Same config field as __validateInput, resolving to updateSpec when called.
                put("config", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return updateSpec;
                    }
                });
            }},
        com.vmware.vapi.data.StructValue.class,
        null,
        false,
        null,
        null);

    /**
     * Output of the {@link Configuration#update} operation.
     */
    public final static com.vmware.vapi.bindings.type.Type __updateOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
        @Override
        public com.vmware.vapi.bindings.type.StructType resolve() {
            // update reports through response, as validate does.
            return response;
        }
    };

    /**
     * Input of the {@link Configuration#forceUpdate} operation.
     */
    public final static com.vmware.vapi.bindings.type.StructType __forceUpdateInput = new com.vmware.vapi.bindings.type.StructType(
        "operation-input",
        new java.util.HashMap<String, com.vmware.vapi.bindings.type.Type>() {{
                put("service_id", new com.vmware.vapi.bindings.type.IdType("com.vmware.cis.component.Service"));
                // Same config field as __validateInput and __updateInput.
                put("config", new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return updateSpec;
                    }
                });
            }},
        com.vmware.vapi.data.StructValue.class,
        null,
        false,
        null,
        null);

    /**
     * Output of the {@link Configuration#forceUpdate} operation.
     */
    public final static com.vmware.vapi.bindings.type.Type __forceUpdateOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
        @Override
        public com.vmware.vapi.bindings.type.StructType resolve() {
            // forceUpdate also reports through response, so callers handle all three update-style
            // results the same way.
            return response;
        }
    };

}

/*
 * Builds the vAPI type descriptions used to convert and validate the schema "get" operation.
 * schema_info maps structure identifiers to model_info; model_info maps strings to property_info;
 * property_info holds three optional fields. Each public constant is built once, during class
 * initialization, by its init method. __getInput describes an empty input, and __getOutput points
 * at schemaInfo. SchemaTypes and both API interfaces read these constants.
 */
package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.MapType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchemaDefinitions {

    /**
     * Static fields are initialized in the order they appear. When schemaInfo is built, modelInfo
     * and propertyInfo are still null, so nested field types refer to them through TypeReference,
     * which resolves them later.
     */
    public static final StructType schemaInfo =
        schemaInfoInit();

    public static final StructType modelInfo =
        modelInfoInit();

    public static final StructType propertyInfo =
        propertyInfoInit();

    @SuppressWarnings("unchecked")
    public static final StructType __getInput =
        __getInputInit();

    /**
     * A TypeReference rather than schemaInfo itself, so the reference is read on each resolve call
     * and not copied at initialization.
     */
    public static final Type __getOutput =
        new TypeReference<StructType>() { @Override public StructType resolve() { return schemaInfo; }};

    /**
     * The LinkedHashMap keeps fields in the order they are added. fieldNameDetails links each
     * canonical field name to the Java name and accessors that SchemaTypes.SchemaInfo declares.
     */
    private static StructType schemaInfoInit() {
        final String name = "com.vmware.cis.data.provider.metadata.schema.schema_info";
        final java.lang.Class<?> binding = SchemaTypes.SchemaInfo.class;
        final boolean resolved = false;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
        // Map keys are identifiers of resource type "com.vmware.vapi.structure". Values resolve
        // lazily to modelInfo, which is not yet built at this point.
        fields.put("models", new MapType(new IdType("com.vmware.vapi.structure"),
                                         new TypeReference<StructType>() { @Override public StructType resolve() { return modelInfo; }}));
        details = new StructType.FieldNameDetails(
             "models",
             "models",
             "getModels",
             "setModels");
        // The details are keyed by canonical name, the same string used as the key in fields, so
        // the two maps line up field by field.
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType(
             name,
             fields,
             binding,
             validators,
             resolved,
             null,
             fieldNameDetails);
    }

    /**
     * Same pattern as schemaInfoInit, with one field: a string-keyed map whose values resolve
     * lazily to propertyInfo.
     */
    private static StructType modelInfoInit() {
        final String name = "com.vmware.cis.data.provider.metadata.schema.model_info";
        final java.lang.Class<?> binding = SchemaTypes.ModelInfo.class;
        final boolean resolved = false;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
        fields.put("properties", new MapType(new StringType(),
                                             new TypeReference<StructType>() { @Override public StructType resolve() { return propertyInfo; }}));
        details = new StructType.FieldNameDetails(
             "properties",
             "properties",
             "getProperties",
             "setProperties");
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType(
             name,
             fields,
             binding,
             validators,
             resolved,
             null,
             fieldNameDetails);
    }

    private static StructType propertyInfoInit() {
        final String name = "com.vmware.cis.data.provider.metadata.schema.property_info";
        final java.lang.Class<?> binding = SchemaTypes.PropertyInfo.class;
        final boolean resolved = false;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();
        // OptionalType allows the value to be absent, which matches the nullable Boolean field in
        // PropertyInfo.
        fields.put("filterable", new OptionalType(new BooleanType()));
        details = new StructType.FieldNameDetails(
             "filterable",
             "filterable",
             "getFilterable",
             "setFilterable");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("filterable_by_unset", new OptionalType(new BooleanType()));
        // The only field whose canonical name (snake_case) differs from its Java name (camelCase);
        // the details record both.
        details = new StructType.FieldNameDetails(
             "filterable_by_unset",
             "filterableByUnset",
             "getFilterableByUnset",
             "setFilterableByUnset");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // The enum type is named and bound to PropertyType, so enum values convert to and from
        // that class.
        fields.put("type", new OptionalType(new EnumType("com.vmware.cis.data.provider.metadata.schema.property_info.property_type",
                                                         SchemaTypes.PropertyInfo.PropertyType.class)));
        details = new StructType.FieldNameDetails(
             "type",
             "type",
             "getType",
             "setType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        return new StructType(
             name,
             fields,
             binding,
             validators,
             resolved,
             null,
             fieldNameDetails);
    }

    /**
     * The operation input has no fields, and its binding is the raw StructValue class. No field
     * name details are passed because there are no fields to map.
     */
    private static StructType __getInputInit() {
        final String name = "operation-input";
        final java.lang.Class<?> binding = StructValue.class;
        final boolean resolved = false;
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<String, Type>();
        return new StructType(
             name,
             fields,
             binding,
             validators,
             resolved,
             null,
             null);
    }
}

/*
 * Builds the vAPI type metadata for the schema service: a schema_info structure whose "models" map
 * is keyed by structure identifiers and holds model_info structures, each of which maps string
 * property names to property_info structures with three optional fields. The get operation takes
 * an empty input structure and its output resolves to schema_info. Cross-references between
 * structures go through TypeReference objects that are read only when resolved, so the static
 * fields can be set in declaration order even though schemaInfo is built before modelInfo and
 * propertyInfo are assigned.
 */
package com.vmware.cis.data.provider.metadata.vapi;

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

/**
 * The SchemaDefinitions class defines the metadata for the structures
 * defined in the id:com.vmware.cis.data.provider.metadata.schema interface and
 * its methods.
 */
public class SchemaDefinitions {
    /**
     * Metadata of the structure: schema_info
     * schemaInfo
     */
    public static final StructType schemaInfo = schemaInfoInit();


    /**
     * The fields map is a LinkedHashMap, so fields keep the order they are put in, while
     * fieldNameDetailsMap links each canonical wire name to its Java property and accessor names.
     */
    private static StructType schemaInfoInit() {
        StructType.FieldNameDetails fieldNameDetails = null;

        List<ConstraintValidator> validators = null;

        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, StructType.FieldNameDetails>();

        // Keys are identifiers of resource type "com.vmware.vapi.structure"; the value is a
        // reference because modelInfo is still null while this static initializer runs, and
        // resolve() reads the field only later.
        fields.put("models", new MapType(new IdType("com.vmware.vapi.structure"),
            new TypeReference<StructType>() {
                public StructType resolve() {
                    return SchemaDefinitions.modelInfo; }}));
        fieldNameDetails = new StructType.FieldNameDetails(
            "models", "models", "getModels", "setModels");
        // Keyed by the canonical name, here "models", which must match the key used in the fields
        // map.
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        return new StructType(
            "com.vmware.cis.data.provider.metadata.schema.schema_info", fields,
            SchemaTypes.SchemaInfo.class, validators, false, null,
            fieldNameDetailsMap, null, null);
    }

    /**
     * Metadata of the structure: model_info
     * modelInfo
     */
    public static final StructType modelInfo = modelInfoInit();


    private static StructType modelInfoInit() {
        StructType.FieldNameDetails fieldNameDetails = null;

        List<ConstraintValidator> validators = null;

        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, StructType.FieldNameDetails>();

        // Property names are plain strings; propertyInfo is declared after modelInfo and is still
        // null at this point, so it is reached through a reference.
        fields.put("properties", new MapType(new StringType(),
            new TypeReference<StructType>() {
                public StructType resolve() {
                    return SchemaDefinitions.propertyInfo; }}));
        fieldNameDetails = new StructType.FieldNameDetails(
            "properties", "properties", "getProperties", "setProperties");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        return new StructType(
            "com.vmware.cis.data.provider.metadata.schema.model_info", fields,
            SchemaTypes.ModelInfo.class, validators, false, null,
            fieldNameDetailsMap, null, null);
    }

    /**
     * Metadata of the structure: property_info
     * propertyInfo
     */
    public static final StructType propertyInfo = propertyInfoInit();


    private static StructType propertyInfoInit() {
        StructType.FieldNameDetails fieldNameDetails = null;

        List<ConstraintValidator> validators = null;

        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, StructType.FieldNameDetails>();

        // All three fields are wrapped in OptionalType, so each may be left unset.
        fields.put("filterable", new OptionalType(new BooleanType()));
        fieldNameDetails = new StructType.FieldNameDetails(
            "filterable", "filterable", "getFilterable", "setFilterable");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        fields.put("filterable_by_unset", new OptionalType(new BooleanType()));
        // The canonical name "filterable_by_unset" maps to the Java name filterableByUnset with
        // getFilterableByUnset and setFilterableByUnset, the same snake-case to camel-case pairing
        // used for every field.
        fieldNameDetails = new StructType.FieldNameDetails(
            "filterable_by_unset", "filterableByUnset", "getFilterableByUnset", "setFilterableByUnset");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // The value is an enum bound to SchemaTypes.PropertyInfo.PropertyType under its fully
        // qualified vAPI enum name.
        fields.put("type", new OptionalType(new EnumType(
             "com.vmware.cis.data.provider.metadata.schema.property_info.property_type", SchemaTypes.PropertyInfo.PropertyType.class)));
        fieldNameDetails = new StructType.FieldNameDetails(
            "type", "type", "getType", "setType");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // The binding class SchemaTypes.PropertyInfo tells the type converter which Java type to
        // produce for this structure.
        return new StructType(
            "com.vmware.cis.data.provider.metadata.schema.property_info", fields,
            SchemaTypes.PropertyInfo.class, validators, false, null,
            fieldNameDetailsMap, null, null);
    }

    /*
     * Metadata for the operations defined in the
     * id:com.vmware.cis.data.provider.metadata.schema interface.
     */

    /**
     * Metadata for the get operation.
     */
    public static final StructType __getInput = __getInputInit();


    /**
     * get has no parameters, so the input structure has no fields and no name details, and it is
     * bound to StructValue itself.
     */
    private static StructType __getInputInit() {
        List<ConstraintValidator> validators = null;
        Map<String, Type> fields = new HashMap<String, Type>();

        return new StructType("operation-input", fields,
                StructValue.class, validators, false, null, null, null, null);
    }

    /**
     * resolve() reads schemaInfo on each call, so the output type is the schema_info structure
     * built above; GetApiMethod in both API interfaces passes this as its output definition.
     */
    public static final Type __getOutput = new TypeReference<StructType>() {
            public StructType resolve() {
                return SchemaDefinitions.schemaInfo; }};

}

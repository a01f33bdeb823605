/*
 * Builds the runtime type descriptions the vAPI bindings use to convert between wire structs and
 * binding classes for the resource-model query. They cover the query spec with its filter,
 * property predicates and sort criteria, the result set with its items, and the operation's input
 * and output wrappers. Each public static field is filled once, at class initialization, by its
 * private init method, in declaration order. References to structs declared later go through
 * TypeReference, so they are read only when resolved. The server skeleton and the client stub both
 * pass __queryInput and __queryOutput, so a change here affects both sides.
 */
package com.vmware.cis.data.provider.vapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static type descriptors and keeps no per-instance state.
 */
public class ResourceModelDefinitions {

    // Structure querySpec
    public final static com.vmware.vapi.bindings.type.StructType querySpec = querySpecInit();

    /**
     * Describes seven fields in this order: properties, resource_models, filter, sort_criteria,
     * limit, offset, return_total_count. Only the first two are required, and both are lists of
     * strings.
     */
    private static com.vmware.vapi.bindings.type.StructType querySpecInit() {
        // fieldNameDetails is reused as scratch for each field before it goes into the map.
        // validators stays null because the query spec declares no constraints.
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        // A LinkedHashMap, so iterating over the fields follows the order of the puts below.
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        // Name details are looked up by name, so a plain HashMap is enough here.
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Each field is registered twice: its type goes into fields, and a FieldNameDetails
        // holding the snake_case name, the camelCase name and the accessor names goes into
        // fieldNameDetailsMap.
        fields.put("properties",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.StringType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "properties",
                "properties",
                "getProperties",
                "setProperties");
        // Keyed by getCanonicalName, so a second put with the same name would replace the earlier
        // entry.
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        fields.put("resource_models",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.StringType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "resource_models",
                "resourceModels",
                "getResourceModels",
                "setResourceModels");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // The filter field is declared after querySpec, so it is still null while this method runs
        // during class initialization. A direct reference would capture that null; the
        // TypeReference reads the field only when resolve is called, after initialization has
        // finished.
        fields.put("filter",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.filter;
                    }
                }));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "filter",
                "filter",
                "getFilter",
                "setFilter");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // An optional list whose elements resolve to sortCriterion, which is also initialized only
        // after this method returns.
        fields.put("sort_criteria",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.sortCriterion;
                    }
                })));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "sort_criteria",
                "sortCriteria",
                "getSortCriteria",
                "setSortCriteria");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional integer; no range is declared, so this description alone puts no bound on the
        // value.
        fields.put("limit",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.IntegerType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "limit",
                "limit",
                "getLimit",
                "setLimit");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional integer like limit, also with no declared range.
        fields.put("offset",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.IntegerType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "offset",
                "offset",
                "getOffset",
                "setOffset");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional boolean; when absent, no value is carried for this flag.
        fields.put("return_total_count",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "return_total_count",
                "returnTotalCount",
                "getReturnTotalCount",
                "setReturnTotalCount");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // The first argument is the struct's wire name. QuerySpec.class is the binding class that
        // the skeleton's extractor casts to.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.query_spec",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Structure filter
    public final static com.vmware.vapi.bindings.type.StructType filter = filterInit();

    /**
     * Two fields: a required list of criteria, each resolving to propertyPredicate, and an
     * optional logical operator enum.
     */
    private static com.vmware.vapi.bindings.type.StructType filterInit() {
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // propertyPredicate is initialized after filter, which is why the element type is deferred
        // through TypeReference.
        fields.put("criteria",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.propertyPredicate;
                    }
                }));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "criteria",
                "criteria",
                "getCriteria",
                "setCriteria");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // The EnumType ties the wire enum name to the LogicalOperator binding enum; the whole
        // field may be left out.
        fields.put("operator",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.EnumType("com.vmware.cis.data.provider.resource_model.filter.logical_operator",
                        com.vmware.cis.data.provider.vapi.ResourceModelTypes.Filter.LogicalOperator.class)));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "operator",
                "operator",
                "getOperator",
                "setOperator");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // No validators are set, so nothing here ties the operator to the number of criteria.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.filter",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.Filter.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Structure propertyPredicate
    public final static com.vmware.vapi.bindings.type.StructType propertyPredicate = propertyPredicateInit();

    /**
     * Six fields: property and operator are required; comparable_value, comparable_list,
     * array_operator and ignore_case are optional. A union validator keyed on operator is attached
     * below.
     */
    private static com.vmware.vapi.bindings.type.StructType propertyPredicateInit() {
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        // Stays null until the union cases are filled in near the end of this method.
        Map<String, List<com.vmware.vapi.internal.data.UnionValidator.FieldData>> caseFields = null;
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Required string naming the property the predicate tests.
        fields.put("property",
                new com.vmware.vapi.bindings.type.StringType());
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "property",
                "property",
                "getProperty",
                "setProperty");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Required, and it is the discriminator the union validator reads to decide which value
        // field applies.
        fields.put("operator",
                new com.vmware.vapi.bindings.type.EnumType("com.vmware.cis.data.provider.resource_model.property_predicate.comparison_operator",
                        com.vmware.cis.data.provider.vapi.ResourceModelTypes.PropertyPredicate.ComparisonOperator.class));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "operator",
                "operator",
                "getOperator",
                "setOperator");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // OpaqueType leaves the value's data type unfixed by this description.
        fields.put("comparable_value",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.OpaqueType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "comparable_value",
                "comparableValue",
                "getComparableValue",
                "setComparableValue");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // A list of opaque values; the validator below pairs it with IN and NOT_IN.
        fields.put("comparable_list",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.OpaqueType())));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "comparable_list",
                "comparableList",
                "getComparableList",
                "setComparableList");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional enum bound to the ArrayOperator binding type; no union case refers to it.
        fields.put("array_operator",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.EnumType("com.vmware.cis.data.provider.resource_model.property_predicate.array_operator",
                        com.vmware.cis.data.provider.vapi.ResourceModelTypes.PropertyPredicate.ArrayOperator.class)));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "array_operator",
                "arrayOperator",
                "getArrayOperator",
                "setArrayOperator");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional boolean, not involved in the union check.
        fields.put("ignore_case",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "ignore_case",
                "ignoreCase",
                "getIgnoreCase",
                "setIgnoreCase");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // Capacity 1 because exactly one validator is added.
        validators = new ArrayList<com.vmware.vapi.internal.data.ConstraintValidator>(1);
        // Keys are the comparison operator names as strings; each maps to the field that operator
        // is tied to.
        caseFields = new HashMap<String, List<com.vmware.vapi.internal.data.UnionValidator.FieldData>>();

        // Worked case: a predicate with operator EQUAL is checked against comparable_value, while
        // one with IN (further down) is checked against comparable_list.
        caseFields.put("EQUAL", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("NOT_EQUAL", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("GREATER", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("GREATER_OR_EQUAL", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("LESS", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("LESS_OR_EQUAL", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("LIKE", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        caseFields.put("NOT_LIKE", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        // UNSET is tied to comparable_value, the same as the eight operators above it.
        caseFields.put("UNSET", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_value", false)));

        // IN and NOT_IN are the only two cases tied to comparable_list.
        caseFields.put("IN", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_list", false)));

        caseFields.put("NOT_IN", Arrays.
                asList(new com.vmware.vapi.internal.data.UnionValidator.FieldData("comparable_list", false)));

        // The map holds eleven entries. An operator added to ComparisonOperator without an entry
        // here has no field tied to it by this validator.
        validators.add(
                new com.vmware.vapi.internal.data.UnionValidator("operator", caseFields));

        // Among the structs built in this class, this is the only one created with a non-null
        // validator list.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.property_predicate",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.PropertyPredicate.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Structure sortCriterion
    public final static com.vmware.vapi.bindings.type.StructType sortCriterion = sortCriterionInit();

    /**
     * Three fields: a required property string, an optional sort direction enum and an optional
     * ignore_case boolean.
     */
    private static com.vmware.vapi.bindings.type.StructType sortCriterionInit() {
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Required; it names the property to sort on.
        fields.put("property",
                new com.vmware.vapi.bindings.type.StringType());
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "property",
                "property",
                "getProperty",
                "setProperty");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional enum bound to the SortDirection binding type.
        fields.put("sort_direction",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.EnumType("com.vmware.cis.data.provider.resource_model.sort_criterion.sort_direction",
                        com.vmware.cis.data.provider.vapi.ResourceModelTypes.SortCriterion.SortDirection.class)));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "sort_direction",
                "sortDirection",
                "getSortDirection",
                "setSortDirection");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional boolean, the same shape as ignore_case in propertyPredicate.
        fields.put("ignore_case",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.BooleanType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "ignore_case",
                "ignoreCase",
                "getIgnoreCase",
                "setIgnoreCase");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // No validators are set, so any combination of the optional fields passes this
        // description.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.sort_criterion",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.SortCriterion.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Structure resultSet
    public final static com.vmware.vapi.bindings.type.StructType resultSet = resultSetInit();

    /**
     * Three fields: a required list of property names, a required list of items resolving to
     * resourceItem, and an optional total_count integer.
     */
    private static com.vmware.vapi.bindings.type.StructType resultSetInit() {
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // A required list of strings, declared the same way as properties in querySpec.
        fields.put("properties",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.StringType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "properties",
                "properties",
                "getProperties",
                "setProperties");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // resourceItem is declared after resultSet, so the element type is deferred through
        // TypeReference.
        fields.put("items",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.resourceItem;
                    }
                }));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "items",
                "items",
                "getItems",
                "setItems");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);
        // Optional integer; it may be absent from a result.
        fields.put("total_count",
                new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.IntegerType()));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "total_count",
                "totalCount",
                "getTotalCount",
                "setTotalCount");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // ResultSet.class is the type the provider's AsyncContext delivers and the stub's query
        // returns.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.result_set",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Structure resourceItem
    public final static com.vmware.vapi.bindings.type.StructType resourceItem = resourceItemInit();

    /**
     * A single field, property_values.
     */
    private static com.vmware.vapi.bindings.type.StructType resourceItemInit() {
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails fieldNameDetails = null;
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new LinkedHashMap<String, com.vmware.vapi.bindings.type.Type>();
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetailsMap =
                new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // The list itself is required, but each element is optional, so individual positions may
        // hold no value.
        fields.put("property_values",
                new com.vmware.vapi.bindings.type.ListType(new com.vmware.vapi.bindings.type.OptionalType(new com.vmware.vapi.bindings.type.OpaqueType())));
        fieldNameDetails = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails(
                "property_values",
                "propertyValues",
                "getPropertyValues",
                "setPropertyValues");
        fieldNameDetailsMap.put(fieldNameDetails.getCanonicalName(), fieldNameDetails);

        // Like every struct here except propertyPredicate, it carries no validators.
        return new com.vmware.vapi.bindings.type.StructType(
                "com.vmware.cis.data.provider.resource_model.resource_item",
                fields,
                com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResourceItem.class,
                validators,
                false,
                null,
                fieldNameDetailsMap,
                null,
                null);
    }

    // Operation input type
    public final static com.vmware.vapi.bindings.type.StructType __queryInput = __queryInputInit();

    /**
     * Wraps the operation's single parameter. Its binding class is StructValue, and no field name
     * details are given, so it is not mapped onto a generated binding class.
     */
    private static com.vmware.vapi.bindings.type.StructType __queryInputInit() {
        List<com.vmware.vapi.internal.data.ConstraintValidator> validators = null;
        // A plain HashMap is enough because the struct holds only one field.
        Map<String, com.vmware.vapi.bindings.type.Type> fields =
                new HashMap<String, com.vmware.vapi.bindings.type.Type>();
        // The key "query_spec" must match the name the skeleton extracts and the stub adds, or the
        // parameter will not be found.
        fields.put("query_spec",
                new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.querySpec;
                    }
                });

        // "operation-input" is the struct name used for this wrapper.
        return new com.vmware.vapi.bindings.type.StructType(
                "operation-input",
                fields,
                com.vmware.vapi.data.StructValue.class,
                validators,
                false,
                null,
                null,
                null,
                null);
    }

    // Operation output type
    public final static com.vmware.vapi.bindings.type.Type __queryOutput = new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
        // The output type is a TypeReference rather than the struct itself, so resultSet is read
        // each time resolve is called.
        @Override
        public com.vmware.vapi.bindings.type.StructType resolve() {
            return com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.resultSet;
        }
    };
}

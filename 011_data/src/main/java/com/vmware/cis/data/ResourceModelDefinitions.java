/*
 * Builds, in one static initializer, the vAPI StructType descriptions for every structure of the
 * resource_model interface, plus the input and output types of its query and retrieve operations.
 * Each struct is assembled the same way: an ordered map from wire field name to type, a map from
 * canonical name to Java property and accessor names, an optional list of constraint validators,
 * and the binding class. Structs refer to each other through TypeReference objects that read the
 * static fields only when resolved, so a struct can point to one defined later, or reach itself
 * through a cycle. ResourceModelApiInterface uses the __query and __retrieve fields to decode
 * requests and encode results.
 */
package com.vmware.cis.data;

import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.DoubleType;
import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OpaqueType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.StructType.FieldNameDetails;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;
import com.vmware.vapi.internal.data.UnionValidator;
import com.vmware.vapi.internal.data.UnionValidator.FieldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Definitions of underlying data.
 */
public class ResourceModelDefinitions {
    /**
     * One description per struct. Each is assigned exactly once in the static block below and is
     * read by the resolve() methods of the type references.
     */
    public static final StructType querySpec;
    public static final StructType resourceFilter;
    public static final StructType compositeFilter;
    public static final StructType propertyFilter;
    public static final StructType typedID;
    public static final StructType sortSpec;
    public static final StructType resultSet;
    public static final StructType resourceItem;
    public static final StructType propertyValue;
    /**
     * Wrapper struct named operation-input that carries the query operation's parameter. Its
     * binding class is the raw StructValue, and the skeleton pulls its field out by name with
     * StructValueExtractor.
     */
    public static final StructType __queryInput;
    /**
     * Declared as a plain Type because its value is a TypeReference that resolves to resultSet,
     * not a StructType built here.
     */
    public static final Type __queryOutput;
    public static final StructType __retrieveInput;
    public static final Type __retrieveOutput;
    static {
        // These locals are reused for each struct in turn. Every block assigns fresh maps to
        // fields and fieldNameDetails, so the maps already handed to an earlier StructType are not
        // changed by later puts.
        Map<String, Type> fields = null;
        Map<String, FieldNameDetails> fieldNameDetails = null;
        FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;
        Map<String, List<FieldData>> caseFields = null;
        // A LinkedHashMap keeps the fields in insertion order, so each struct lists its fields in
        // the order they are put below.
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        // resourceFilter is not yet assigned here. The anonymous TypeReference reads the static
        // field only when resolve() is called, and nothing in this static block calls it.
        fields.put("resource_filter",
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return resourceFilter;
                }
            });
        // Links the wire name to the Java property name and to the getter and setter on the
        // binding class. The entry is keyed by the canonical name that the details object reports.
        details = new FieldNameDetails("resource_filter", "resourceFilter",
                "getResourceFilter", "setResourceFilter");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // OptionalType allows the field to be absent. When present, it holds a list of strings.
        fields.put("property_spec",
            new OptionalType(
            new ListType(
            new StringType())));
        details = new FieldNameDetails("property_spec", "propertySpec",
                "getPropertySpec", "setPropertySpec");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // Each sort criterion is a sortSpec. It is reached through a lazily resolved reference
        // because sortSpec is built further down.
        fields.put("sort_criteria",
            new OptionalType(
            new ListType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return sortSpec;
                }
            })));
        details = new FieldNameDetails("sort_criteria", "sortCriteria",
                "getSortCriteria", "setSortCriteria");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // offset and limit are optional integers. querySpec is given no validators, so no range
        // rule on them is expressed in this type.
        fields.put("offset",
            new OptionalType(
            new IntegerType()));
        details = new FieldNameDetails("offset", "offset",
                "getOffset", "setOffset");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("limit",
            new OptionalType(
            new IntegerType()));
        details = new FieldNameDetails("limit", "limit",
                "getLimit", "setLimit");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("compute_total_item_count",
            new OptionalType(
            new BooleanType()));
        details = new FieldNameDetails("compute_total_item_count", "computeTotalItemCount",
                "getComputeTotalItemCount", "setComputeTotalItemCount");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        // Registered under the full name com.vmware.cis.data.resource_model.query_spec, and
        // converted to and from ResourceModelTypes.QuerySpec.
        querySpec = new StructType(
            "com.vmware.cis.data.resource_model.query_spec",
            fields,
            ResourceModelTypes.QuerySpec.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        // filter_type is a required enum, and it is the discriminator for the union validator
        // attached below.
        fields.put("filter_type",
            new EnumType(
                "com.vmware.cis.data.resource_model.resource_filter.filter_type",
                ResourceModelTypes.ResourceFilter.FilterType.class));
        details = new FieldNameDetails("filter_type", "filterType",
                "getFilterType", "setFilterType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("resource_type",
            new OptionalType(
            new StringType()));
        details = new FieldNameDetails("resource_type", "resourceType",
                "getResourceType", "setResourceType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("resource_id",
            new OptionalType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return typedID;
                }
            }));
        details = new FieldNameDetails("resource_id", "resourceId",
                "getResourceId", "setResourceId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("property_filter",
            new OptionalType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return propertyFilter;
                }
            }));
        details = new FieldNameDetails("property_filter", "propertyFilter",
                "getPropertyFilter", "setPropertyFilter");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("composite_filter",
            new OptionalType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return compositeFilter;
                }
            }));
        details = new FieldNameDetails("composite_filter", "compositeFilter",
                "getCompositeFilter", "setCompositeFilter");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        // ResourceFilter is a tagged union: each filter_type value is mapped to the single field
        // that carries its data.
        validators = new ArrayList<ConstraintValidator>(1);
        caseFields = new HashMap<String, List<FieldData>>();
        // For example, a filter whose filter_type is PROPERTY is checked against the PROPERTY
        // entry, which names property_filter. The other three optional fields belong to the TYPE,
        // ID and COMPOSITE cases.
        caseFields.put("TYPE",
            Arrays.asList(new FieldData[] {
new FieldData("resource_type", false)}));
        caseFields.put("ID",
            Arrays.asList(new FieldData[] {
new FieldData("resource_id", false)}));
        caseFields.put("PROPERTY",
            Arrays.asList(new FieldData[] {
new FieldData("property_filter", false)}));
        caseFields.put("COMPOSITE",
            Arrays.asList(new FieldData[] {
new FieldData("composite_filter", false)}));
        // The UnionValidator reads filter_type from a struct value and checks it against the
        // fields that caseFields lists for that value. Without this validator, the four optional
        // fields would carry no rule tying them to the discriminator.
        validators.add(new UnionValidator("filter_type", caseFields));
        resourceFilter = new StructType(
            "com.vmware.cis.data.resource_model.resource_filter",
            fields,
            ResourceModelTypes.ResourceFilter.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        fields.put("operator",
            new EnumType(
                "com.vmware.cis.data.resource_model.composite_filter.composite_operator",
                ResourceModelTypes.CompositeFilter.CompositeOperator.class));
        details = new FieldNameDetails("operator", "operator",
                "getOperator", "setOperator");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // filters is a list of resourceFilter, and a resourceFilter can hold a compositeFilter, so
        // filters nest: resourceFilter, then composite_filter, then filters, then resourceFilter
        // again. The TypeReference lets this cycle be declared without either struct existing
        // first.
        fields.put("filters",
            new ListType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return resourceFilter;
                }
            }));
        details = new FieldNameDetails("filters", "filters",
                "getFilters", "setFilters");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        compositeFilter = new StructType(
            "com.vmware.cis.data.resource_model.composite_filter",
            fields,
            ResourceModelTypes.CompositeFilter.class,
            validators, false, null, fieldNameDetails);

        // A property filter holds a property name, a comparison operator, and a comparable value
        // whose field is chosen by comparable_type.
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        fields.put("property",
            new StringType());
        details = new FieldNameDetails("property", "property",
                "getProperty", "setProperty");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("operator",
            new EnumType(
                "com.vmware.cis.data.resource_model.property_filter.comparison_operator",
                ResourceModelTypes.PropertyFilter.ComparisonOperator.class));
        details = new FieldNameDetails("operator", "operator",
                "getOperator", "setOperator");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // comparable_type is required and acts as the discriminator for the union validator built
        // after the five comparable fields.
        fields.put("comparable_type",
            new EnumType(
                "com.vmware.cis.data.resource_model.property_filter.comparable_type",
                ResourceModelTypes.PropertyFilter.ComparableType.class));
        details = new FieldNameDetails("comparable_type", "comparableType",
                "getComparableType", "setComparableType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // All five comparable_* fields are optional. Which one belongs to a given filter is
        // decided by comparable_type through the validator below.
        fields.put("comparable_long",
            new OptionalType(
            new IntegerType()));
        details = new FieldNameDetails("comparable_long", "comparableLong",
                "getComparableLong", "setComparableLong");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("comparable_double",
            new OptionalType(
            new DoubleType()));
        details = new FieldNameDetails("comparable_double", "comparableDouble",
                "getComparableDouble", "setComparableDouble");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("comparable_boolean",
            new OptionalType(
            new BooleanType()));
        details = new FieldNameDetails("comparable_boolean", "comparableBoolean",
                "getComparableBoolean", "setComparableBoolean");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("comparable_string",
            new OptionalType(
            new StringType()));
        details = new FieldNameDetails("comparable_string", "comparableString",
                "getComparableString", "setComparableString");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("comparable_id",
            new OptionalType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return typedID;
                }
            }));
        details = new FieldNameDetails("comparable_id", "comparableId",
                "getComparableId", "setComparableId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        validators = new ArrayList<ConstraintValidator>(1);
        caseFields = new HashMap<String, List<FieldData>>();
        // Each case names exactly one field. For example, LONG maps to comparable_long and DOUBLE
        // maps to comparable_double.
        caseFields.put("LONG",
            Arrays.asList(new FieldData[] {
new FieldData("comparable_long", false)}));
        caseFields.put("DOUBLE",
            Arrays.asList(new FieldData[] {
new FieldData("comparable_double", false)}));
        caseFields.put("BOOLEAN",
            Arrays.asList(new FieldData[] {
new FieldData("comparable_boolean", false)}));
        caseFields.put("STRING",
            Arrays.asList(new FieldData[] {
new FieldData("comparable_string", false)}));
        // ID maps to comparable_id, which is a typedID struct, so an identifier comparison carries
        // both a type string and an id.
        caseFields.put("ID",
            Arrays.asList(new FieldData[] {
new FieldData("comparable_id", false)}));
        // Same union mechanism as resourceFilter, here with comparable_type as the discriminator
        // and five cases.
        validators.add(new UnionValidator("comparable_type", caseFields));
        propertyFilter = new StructType(
            "com.vmware.cis.data.resource_model.property_filter",
            fields,
            ResourceModelTypes.PropertyFilter.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        fields.put("type",
            new StringType());
        details = new FieldNameDetails("type", "type",
                "getType", "setType");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // The id's resource type is taken from the sibling "type" field of this same struct. The
        // null argument declares no fixed resource types.
        fields.put("id",
            new IdType(null, "type"));
        details = new FieldNameDetails("id", "id",
                "getId", "setId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        typedID = new StructType(
            "com.vmware.cis.data.resource_model.typed_ID",
            fields,
            ResourceModelTypes.TypedID.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        fields.put("property",
            new StringType());
        details = new FieldNameDetails("property", "property",
                "getProperty", "setProperty");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // sort_direction is optional and is converted to the SortSpec.SortDirection enum binding.
        fields.put("sort_direction",
            new OptionalType(
            new EnumType(
                "com.vmware.cis.data.resource_model.sort_spec.sort_direction",
                ResourceModelTypes.SortSpec.SortDirection.class)));
        details = new FieldNameDetails("sort_direction", "sortDirection",
                "getSortDirection", "setSortDirection");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        sortSpec = new StructType(
            "com.vmware.cis.data.resource_model.sort_spec",
            fields,
            ResourceModelTypes.SortSpec.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        // A result set is a required list of resourceItem entries. total_item_count is a separate
        // optional integer, not derived here from the size of items.
        fields.put("items",
            new ListType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return resourceItem;
                }
            }));
        details = new FieldNameDetails("items", "items",
                "getItems", "setItems");
        fieldNameDetails.put(details.getCanonicalName(), details);
        fields.put("total_item_count",
            new OptionalType(
            new IntegerType()));
        details = new FieldNameDetails("total_item_count", "totalItemCount",
                "getTotalItemCount", "setTotalItemCount");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        resultSet = new StructType(
            "com.vmware.cis.data.resource_model.result_set",
            fields,
            ResourceModelTypes.ResultSet.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        // Each item names its resource with a required typedID, unlike resource_filter, where
        // resource_id is optional.
        fields.put("resource_id",
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return typedID;
                }
            });
        details = new FieldNameDetails("resource_id", "resourceId",
                "getResourceId", "setResourceId");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // Each item also carries a required list of propertyValue entries, resolved lazily like
        // the other struct references.
        fields.put("property_values",
            new ListType(
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return propertyValue;
                }
            }));
        details = new FieldNameDetails("property_values", "propertyValues",
                "getPropertyValues", "setPropertyValues");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        resourceItem = new StructType(
            "com.vmware.cis.data.resource_model.resource_item",
            fields,
            ResourceModelTypes.ResourceItem.class,
            validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, FieldNameDetails>();
        fields.put("property",
            new StringType());
        details = new FieldNameDetails("property", "property",
                "getProperty", "setProperty");
        fieldNameDetails.put(details.getCanonicalName(), details);
        // OpaqueType accepts any data value, so a property value is carried as generic data rather
        // than bound to a specific Java type.
        fields.put("value",
            new OpaqueType());
        details = new FieldNameDetails("value", "value",
                "getValue", "setValue");
        fieldNameDetails.put(details.getCanonicalName(), details);
        validators = null;
        propertyValue = new StructType(
            "com.vmware.cis.data.resource_model.property_value",
            fields,
            ResourceModelTypes.PropertyValue.class,
            validators, false, null, fieldNameDetails);

        // Operation-input structs use a plain HashMap and pass null field name details, because
        // the skeleton reads their single field by name and needs no accessor names.
        fields = new HashMap<String, Type>();
        fields.put("query_spec",
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return querySpec;
                }
            });
        validators = null;
        // The struct name operation-input is shared by both operations; the two structs differ
        // only in their field maps.
        __queryInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        // Resolved lazily, like the struct references above, and used by QueryApiMethod to convert
        // the provider's result.
        __queryOutput =
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return resultSet;
                }
            };

        fields = new HashMap<String, Type>();
        // retrieve's input refers to StructDefinitions.query, a struct defined outside this class,
        // not to any of the structs built above.
        fields.put("query",
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return StructDefinitions.query;
                }
            });
        validators = null;
        __retrieveInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        // The retrieve output resolves to StructDefinitions.resultSet, not to the resultSet field
        // of this class that __queryOutput uses.
        __retrieveOutput =
            new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                public StructType resolve() {
                    return StructDefinitions.resultSet;
                }
            };


    }
}

/*
 * Builds, once at class load, the runtime type descriptions for seven data structures used by a
 * query interface: a tagged comparable value, filters made of property predicates, queries with
 * sorting and paging, and result sets of resource items. A single static initializer fills a fresh
 * ordered field map and a name-details map for each structure. Where a discriminator field picks
 * which value field applies, it attaches a union validator. It then publishes each result in one
 * of the public static final fields. Structures that contain other structures point to them
 * through TypeReference objects, which read the target field only when resolved, so the blocks do
 * not depend on their order.
 */
package com.vmware.cis.data;

import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.DoubleType;
import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.internal.data.ConstraintValidator;
import com.vmware.vapi.internal.data.UnionValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state, and every public field is assigned exactly once in the static block
 * below. Java permits those assignments before the field declarations because each one uses the
 * simple field name on the left-hand side.
 */
public class StructDefinitions {

    static {
        // These four locals are shared scratch variables. Each structure block assigns new maps to
        // them before use, so no map instance is shared between two StructTypes.
        Map<String, Type> fields = null;
        Map<String, StructType.FieldNameDetails> fieldNameDetails = null;
        StructType.FieldNameDetails details = null;
        List<ConstraintValidator> validators = null;

        // Struct ComparableValue
        {
            // LinkedHashMap keeps the fields in insertion order, so the structure's field order is
            // exactly the order of the put calls below. A HashMap would lose that order.
            fields = new LinkedHashMap<String, Type>();
            // Name details are keyed by canonical name, so a plain HashMap is enough. Each key
            // comes from getCanonicalName on the details object rather than being typed a second
            // time.
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: type
            fields.put("type", new EnumType("com.vmware.cis.data.comparable_value.type", ComparableValue.Type.class));
            // Each FieldNameDetails pairs the wire name with the Java property name and its getter
            // and setter names. The first argument repeats the key used in fields.put just above,
            // which keeps the two maps aligned field by field.
            details = new StructType.FieldNameDetails("type", "type", "getType", "setType");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: long_value
            fields.put("long_value", new OptionalType(new IntegerType()));
            // All four value fields are wrapped in OptionalType, so any of them may be absent from
            // a given value. Which one goes with which type case is listed in the union validator
            // further down.
            details = new StructType.FieldNameDetails("long_value", "longValue", "getLongValue", "setLongValue");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: double_value
            fields.put("double_value", new OptionalType(new DoubleType()));
            details = new StructType.FieldNameDetails("double_value", "doubleValue", "getDoubleValue", "setDoubleValue");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: boolean_value
            fields.put("boolean_value", new OptionalType(new BooleanType()));
            details = new StructType.FieldNameDetails("boolean_value", "booleanValue", "getBooleanValue", "setBooleanValue");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: string_value
            fields.put("string_value", new OptionalType(new StringType()));
            details = new StructType.FieldNameDetails("string_value", "stringValue", "getStringValue", "setStringValue");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;
            // Capacity 1 matches the single UnionValidator added to this list.
            validators = new ArrayList<ConstraintValidator>(1);
            // caseFields maps each case name of the type discriminator to the list of fields tied
            // to that case.
            Map<String, List<UnionValidator.FieldData>> caseFields = null;
            caseFields = new HashMap<String, List<UnionValidator.FieldData>>();
            // Example: a value whose type is DOUBLE is tied to double_value alone. The four cases
            // LONG, DOUBLE, BOOLEAN and STRING each list exactly one field, and each of them is
            // passed the flag false.
            caseFields.put(
                    "LONG",
                    Arrays.asList(
                            new UnionValidator.FieldData("long_value", false)
                                  ));
            caseFields.put(
                    "DOUBLE",
                    Arrays.asList(
                            new UnionValidator.FieldData("double_value", false)
                                  ));
            caseFields.put(
                    "BOOLEAN",
                    Arrays.asList(
                            new UnionValidator.FieldData("boolean_value", false)
                                  ));
            caseFields.put(
                    "STRING",
                    Arrays.asList(
                            new UnionValidator.FieldData("string_value", false)
                                  ));
            // The validator receives the discriminator field name, type, together with the
            // four-entry case map. This list is then handed to the comparableValue StructType
            // along with fields, the binding class and fieldNameDetails.
            validators.add(new UnionValidator("type", caseFields));

            // StructType
            comparableValue = new StructType("com.vmware.cis.data.comparable_value",
                                            fields,
                                            ComparableValue.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct Filter
        {
            // Filter holds a list of predicates that is not wrapped in OptionalType, plus an
            // optional logical operator. It has no validators, so null is passed in their place.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: criteria
            fields.put("criteria", new ListType(new TypeReference<StructType>() {
                // resolve() runs when the type is resolved, not while this block executes. At this
                // point propertyPredicate is still unassigned, because its block comes next.
                // Reading the field directly here would capture null.
                @Override
                public StructType resolve() {
                    return StructDefinitions.propertyPredicate;
                }
            }));
            details = new StructType.FieldNameDetails("criteria", "criteria", "getCriteria", "setCriteria");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: operator
            fields.put("operator", new OptionalType(
                    new EnumType("com.vmware.cis.data.logical_operator", LogicalOperator.class)));
            // Unlike the enums of the other structures, this enum type name and class are
            // top-level rather than nested inside the owning structure.
            details = new StructType.FieldNameDetails("operator", "operator", "getOperator", "setOperator");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;

            // StructType
            filter = new StructType("com.vmware.cis.data.filter",
                                            fields,
                                            Filter.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct PropertyPredicate
        {
            // PropertyPredicate has a required property name and a required operator.
            // comparable_value and comparable_list are optional, and the union validator below
            // lists which of them goes with each operator.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: property
            fields.put("property", new StringType());
            details = new StructType.FieldNameDetails("property", "property", "getProperty", "setProperty");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: operator
            fields.put("operator",
                    new EnumType("com.vmware.cis.data.property_predicate.comparison_operator",
                                PropertyPredicate.ComparisonOperator.class));
            // This is the field whose name is passed to UnionValidator at the end of the block, so
            // it acts as the discriminator for the two optional value fields.
            details = new StructType.FieldNameDetails("operator", "operator", "getOperator", "setOperator");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: comparable_value
            fields.put("comparable_value", new OptionalType(
                                            new TypeReference<StructType>() {
                @Override
                public StructType resolve() {
                    // comparableValue is already assigned when this block runs, since its block
                    // comes first. The deferred lookup is used all the same, so block order never
                    // matters for any reference.
                    return StructDefinitions.comparableValue;
                }
            }));
            details = new StructType.FieldNameDetails("comparable_value", "comparableValue", "getComparableValue", "setComparableValue");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: comparable_list
            fields.put("comparable_list", new OptionalType(
                                            new ListType(new TypeReference<StructType>() {
                // comparable_list is an optional list whose elements are comparable value
                // structures, and it is the field tied to the IN case.
                @Override
                public StructType resolve() {
                    return StructDefinitions.comparableValue;
                }
            })));
            details = new StructType.FieldNameDetails("comparable_list", "comparableList", "getComparableList", "setComparableList");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;
            validators = new ArrayList<ConstraintValidator>(1);
            // caseFields is declared again here. This compiles only because each structure lives
            // in its own brace block, which limits the earlier declaration to the ComparableValue
            // block.
            Map<String, List<UnionValidator.FieldData>> caseFields = null;
            caseFields = new HashMap<String, List<UnionValidator.FieldData>>();
            // The six cases EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS and LESS_OR_EQUAL
            // all map to the single comparable_value field. For example, GREATER goes with
            // comparable_value and does not list comparable_list.
            caseFields.put(
                    "EQUAL",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            caseFields.put(
                    "NOT_EQUAL",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            caseFields.put(
                    "GREATER",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            caseFields.put(
                    "GREATER_OR_EQUAL",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            caseFields.put(
                    "LESS",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            caseFields.put(
                    "LESS_OR_EQUAL",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_value", false)
                                  ));
            // IN is the one case tied to comparable_list, so its operands travel as a list of
            // comparable values rather than a single one.
            caseFields.put(
                    "IN",
                    Arrays.asList(
                            new UnionValidator.FieldData("comparable_list", false)
                                  ));
            // The case map now holds seven entries, six for comparable_value and one for
            // comparable_list, keyed on the operator field.
            validators.add(new UnionValidator("operator", caseFields));

            // StructType
            propertyPredicate = new StructType("com.vmware.cis.data.property_predicate",
                                            fields,
                                            PropertyPredicate.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct Query
        {
            // Query combines a property-name list that is not wrapped in OptionalType with an
            // optional filter, optional sort criteria, optional offset and limit integers, and an
            // optional total-count flag.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: properties
            fields.put("properties", new ListType(new StringType()));
            details = new StructType.FieldNameDetails("properties", "properties", "getProperties", "setProperties");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: filter
            fields.put("filter", new OptionalType(
                                        new TypeReference<StructType>() {
                @Override
                public StructType resolve() {
                    // This resolves to the Filter structure built in an earlier block.
                    return StructDefinitions.filter;
                }
            }));
            details = new StructType.FieldNameDetails("filter", "filter", "getFilter", "setFilter");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: sort_criteria
            fields.put("sort_criteria", new OptionalType(
                                            new ListType(new TypeReference<StructType>() {
                // sortCriterion is assigned only in the last block, so the value is read when
                // resolve() is called rather than now. That deferral is what lets Query be built
                // before SortCriterion.
                @Override
                public StructType resolve() {
                    return StructDefinitions.sortCriterion;
                }
            })));
            details = new StructType.FieldNameDetails("sort_criteria", "sortCriteria", "getSortCriteria", "setSortCriteria");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: offset
            fields.put("offset", new OptionalType(new IntegerType()));
            // offset and limit are plain optional integers, and Query passes null validators, so
            // no range check is attached to them here.
            details = new StructType.FieldNameDetails("offset", "offset", "getOffset", "setOffset");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: limit
            fields.put("limit", new OptionalType(new IntegerType()));
            details = new StructType.FieldNameDetails("limit", "limit", "getLimit", "setLimit");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: include_total_count
            fields.put("include_total_count", new OptionalType(new BooleanType()));
            details = new StructType.FieldNameDetails("include_total_count", "includeTotalCount", "getIncludeTotalCount", "setIncludeTotalCount");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;

            // StructType
            query = new StructType("com.vmware.cis.data.query",
                                            fields,
                                            Query.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct ResourceItem
        {
            // A resource item holds only a list of property values, with no validators.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: property_values
            fields.put("property_values", new ListType(new TypeReference<StructType>() {
                @Override
                public StructType resolve() {
                    // The qualified name points at the StructDefinitions class of the
                    // com.vmware.vapi.std package. That is a different class with the same simple
                    // name, and the element type of property_values comes from it.
                    return com.vmware.vapi.std.StructDefinitions.optionalDynamicValue;
                }
            }));
            details = new StructType.FieldNameDetails("property_values", "propertyValues", "getPropertyValues", "setPropertyValues");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;

            // StructType
            resourceItem = new StructType("com.vmware.cis.data.resource_item",
                                            fields,
                                            ResourceItem.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct ResultSet
        {
            // A result set carries a property-name list, a list of resource items and an optional
            // total count.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: properties
            fields.put("properties", new ListType(new StringType()));
            details = new StructType.FieldNameDetails("properties", "properties", "getProperties", "setProperties");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: items
            fields.put("items", new ListType(new TypeReference<StructType>() {
                @Override
                public StructType resolve() {
                    // resourceItem is assigned in the block just before this one, but it is still
                    // read lazily like every other nested reference.
                    return StructDefinitions.resourceItem;
                }
            }));
            details = new StructType.FieldNameDetails("items", "items", "getItems", "setItems");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: total_count
            fields.put("total_count", new OptionalType(new IntegerType()));
            // total_count is an optional integer, sitting alongside the optional
            // include_total_count flag of Query.
            details = new StructType.FieldNameDetails("total_count", "totalCount", "getTotalCount", "setTotalCount");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;

            // StructType
            resultSet = new StructType("com.vmware.cis.data.result_set",
                                            fields,
                                            ResultSet.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }

        // Struct SortCriterion
        {
            // A sort criterion names one property and an optional direction enum nested in
            // SortCriterion. Although it is built last, Query already refers to it through its
            // TypeReference.
            fields = new LinkedHashMap<String, Type>();
            fieldNameDetails = new HashMap<String, StructType.FieldNameDetails>();

            // Field: property
            fields.put("property", new StringType());
            details = new StructType.FieldNameDetails("property", "property", "getProperty", "setProperty");
            fieldNameDetails.put(details.getCanonicalName(), details);
            // Field: sort_direction
            fields.put("sort_direction", new OptionalType(
                                            new EnumType("com.vmware.cis.data.sort_criterion.sort_direction",
                                                    SortCriterion.SortDirection.class)));
            details = new StructType.FieldNameDetails("sort_direction", "sortDirection", "getSortDirection", "setSortDirection");
            fieldNameDetails.put(details.getCanonicalName(), details);

            // Validators
            validators = null;

            // StructType
            sortCriterion = new StructType("com.vmware.cis.data.sort_criterion",
                                            fields,
                                            SortCriterion.class,
                                            validators,
                                            false,
                                            null,
                                            fieldNameDetails);
        }
    }

    /**
     * The seven structure descriptions assigned in the static block. The resolve() methods above
     * read them through the qualified form StructDefinitions.name.
     */
    public static final StructType comparableValue;
    public static final StructType filter;
    public static final StructType propertyPredicate;
    public static final StructType query;
    public static final StructType resourceItem;
    public static final StructType resultSet;
    public static final StructType sortCriterion;
}

/*
 * Builds, once during class initialisation, the vAPI type descriptions for the svc resource model:
 * the query_spec, filter, property_predicate, sort_criterion, result_set and resource_item
 * structs, plus the input and output of the query operation. Each struct is assembled from an
 * ordered map of wire field names to types and a map from canonical names to the Java field name
 * and accessor names, then bound to the matching ResourceModelTypes class. Fields that point at
 * another struct go through TypeReference objects, so a struct can be built before the one it
 * refers to has been assigned. The skeleton and stub in this package use __queryInput and
 * __queryOutput to convert requests and results.
 */
package com.vmware.cis.data.svc;

import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OpaqueType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.UnionValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceModelDefinitions {
    /**
     * Each of these static finals is assigned exactly once in the static block below;
     * cross-references between them are read only when a TypeReference is resolved.
     */
    public static final StructType querySpec;
    public static final StructType filter;
    public static final StructType propertyPredicate;
    public static final StructType sortCriterion;
    public static final StructType resultSet;
    public static final StructType resourceItem;
    /**
     * Operation input: a struct named "operation-input" whose only field is query_spec, bound to
     * StructValue instead of a generated class.
     */
    public static final StructType __queryInput;
    /**
     * Declared as Type because it holds a TypeReference that resolves to resultSet, not a
     * StructType built here.
     */
    public static final Type __queryOutput;

    static {
        // A LinkedHashMap keeps the query_spec fields in insertion order: properties,
        // resource_models, filter, sort_criteria, limit.
        LinkedHashMap<String, Type> _validatorMap0 = new LinkedHashMap<String, Type>();
        // Keyed by canonical field name; each entry records the wire name, Java field name, getter
        // and setter, for example sort_criteria maps to sortCriteria, getSortCriteria and
        // setSortCriteria.
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef0 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry properties
        _validatorMap0.put("properties", new ListType(new StringType()));
        StructType.FieldNameDetails def0_0 = new StructType.FieldNameDetails("properties", "properties",
            "getProperties", "setProperties");
        _canonicalToErrorDef0.put(def0_0.getCanonicalName(), def0_0);
        // Add Map Entry resource_models
        _validatorMap0.put("resource_models", new ListType(new StringType()));
        StructType.FieldNameDetails def0_1 = new StructType.FieldNameDetails("resource_models", "resourceModels",
            "getResourceModels", "setResourceModels");
        _canonicalToErrorDef0.put(def0_1.getCanonicalName(), def0_1);
        // Add Map Entry filter
        _validatorMap0.put("filter", new OptionalType(
            new TypeReference<StructType>()  {
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() {
                    return ResourceModelDefinitions.filter;
                }
            }
        ));
        StructType.FieldNameDetails _fieldDefinitionfilter0 = new StructType.FieldNameDetails("filter", "filter",
            "getFilter", "setFilter");
        _canonicalToErrorDef0.put(_fieldDefinitionfilter0.getCanonicalName(), _fieldDefinitionfilter0);
        // Add Map Entry sort_criteria
        _validatorMap0.put("sort_criteria", new OptionalType(
            new ListType(
                new TypeReference<StructType>()  {
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() {
                    return ResourceModelDefinitions.sortCriterion;
                }
                }
            )
        ));
        StructType.FieldNameDetails _fieldDefinitionsort_criteria0 = new StructType.FieldNameDetails("sort_criteria", "sortCriteria",
            "getSortCriteria", "setSortCriteria");
        _canonicalToErrorDef0.put(_fieldDefinitionsort_criteria0.getCanonicalName(), _fieldDefinitionsort_criteria0);
        // Add Map Entry limit
        _validatorMap0.put("limit", new OptionalType(new IntegerType()));
        StructType.FieldNameDetails _fieldDefinitionlimit0 = new StructType.FieldNameDetails("limit", "limit",
            "getLimit", "setLimit");
        _canonicalToErrorDef0.put(_fieldDefinitionlimit0.getCanonicalName(), _fieldDefinitionlimit0);
        // No union validator is given (null), unlike propertyPredicate below.
        querySpec = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.query_spec",
            _validatorMap0, com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec.class, null, false, null, _canonicalToErrorDef0);
        LinkedHashMap<String, Type> _validatorMap1 = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef1 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry criteria
        _validatorMap1.put("criteria", new ListType(
            new TypeReference<StructType>()  {
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() {
                    return ResourceModelDefinitions.propertyPredicate;
                }
            }
        ));
        StructType.FieldNameDetails _fieldDefinitioncriteria0 = new StructType.FieldNameDetails("criteria", "criteria",
            "getCriteria", "setCriteria");
        _canonicalToErrorDef1.put(_fieldDefinitioncriteria0.getCanonicalName(), _fieldDefinitioncriteria0);
        // Add Map Entry operator
        _validatorMap1.put("operator", new OptionalType(
            new EnumType("com.vmware.cis.data.svc." +
            "resource_model.filter.logical_operator", com.vmware.cis.data.svc.ResourceModelTypes.Filter.LogicalOperator.class)
        ));
        StructType.FieldNameDetails _fieldDefinitionoperator0 = new StructType.FieldNameDetails("operator", "operator",
            "getOperator", "setOperator");
        _canonicalToErrorDef1.put(_fieldDefinitionoperator0.getCanonicalName(), _fieldDefinitionoperator0);
        filter = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.filter",
            _validatorMap1, com.vmware.cis.data.svc.ResourceModelTypes.Filter.class, null, false, null, _canonicalToErrorDef1);
        LinkedHashMap<String, Type> _validatorMap2 = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef2 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry property
        _validatorMap2.put("property", new StringType());
        StructType.FieldNameDetails _fieldDefinitionproperty0 = new StructType.FieldNameDetails("property", "property",
            "getProperty", "setProperty");
        _canonicalToErrorDef2.put(_fieldDefinitionproperty0.getCanonicalName(), _fieldDefinitionproperty0);
        // Add Map Entry operator
        _validatorMap2.put("operator", new EnumType("com.vmware.cis.data.svc." +
            "resource_model.property_predicate.comparison_operator", com.vmware.cis.data.svc.ResourceModelTypes.PropertyPredicate.ComparisonOperator.class));
        StructType.FieldNameDetails _fieldDefinitionoperator1 = new StructType.FieldNameDetails("operator", "operator",
            "getOperator", "setOperator");
        _canonicalToErrorDef2.put(_fieldDefinitionoperator1.getCanonicalName(), _fieldDefinitionoperator1);
        // Add Map Entry comparable_value
        _validatorMap2.put("comparable_value", new OptionalType(new OpaqueType()));
        StructType.FieldNameDetails _fieldDefinitioncomparable_value0 = new StructType.FieldNameDetails("comparable_value", "comparableValue",
            "getComparableValue", "setComparableValue");
        _canonicalToErrorDef2.put(_fieldDefinitioncomparable_value0.getCanonicalName(), _fieldDefinitioncomparable_value0);
        // Add Map Entry comparable_list
        _validatorMap2.put("comparable_list", new OptionalType(new ListType(new OpaqueType())));
        StructType.FieldNameDetails _fieldDefinitioncomparable_list0 = new StructType.FieldNameDetails("comparable_list", "comparableList",
            "getComparableList", "setComparableList");
        _canonicalToErrorDef2.put(_fieldDefinitioncomparable_list0.getCanonicalName(), _fieldDefinitioncomparable_list0);
        // A single validator is added, covering the operator field.
        List unionValidator7 = new ArrayList<UnionValidator>(1);
        // EQUAL ==>
        Map<String, List<UnionValidator.FieldData>> fieldMapunion8 = new HashMap<String, List<UnionValidator.FieldData>>();
        fieldMapunion8.put("EQUAL", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // NOT_EQUAL ==>
        fieldMapunion8.put("NOT_EQUAL", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // GREATER ==>
        fieldMapunion8.put("GREATER", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // GREATER_OR_EQUAL ==>
        fieldMapunion8.put("GREATER_OR_EQUAL", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // LESS ==>
        fieldMapunion8.put("LESS", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // LESS_OR_EQUAL ==>
        fieldMapunion8.put("LESS_OR_EQUAL", Arrays.asList(
            new UnionValidator.FieldData("comparable_value", false)
        ));
        // IN ==>
        fieldMapunion8.put("IN", Arrays.asList(
            new UnionValidator.FieldData("comparable_list", false)
        ));
        // Ties the case map to the "operator" field, so the chosen enum value selects which
        // optional field is checked.
        unionValidator7.add(new UnionValidator("operator", fieldMapunion8));
        // Passing unionValidator7 makes propertyPredicate the only struct here that is checked
        // against its operator.
        propertyPredicate = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.property_predicate",
            _validatorMap2, com.vmware.cis.data.svc.ResourceModelTypes.PropertyPredicate.class, unionValidator7, false, null, _canonicalToErrorDef2);
        LinkedHashMap<String, Type> _validatorMap3 = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef3 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry property
        _validatorMap3.put("property", new StringType());
        StructType.FieldNameDetails _fieldDefinitionproperty1 = new StructType.FieldNameDetails("property", "property",
            "getProperty", "setProperty");
        _canonicalToErrorDef3.put(_fieldDefinitionproperty1.getCanonicalName(), _fieldDefinitionproperty1);
        // Add Map Entry sort_direction
        _validatorMap3.put("sort_direction", new OptionalType(
            new EnumType("com.vmware.cis.data.svc." +
            "resource_model.sort_criterion.sort_direction", com.vmware.cis.data.svc.ResourceModelTypes.SortCriterion.SortDirection.class)
        ));
        StructType.FieldNameDetails _fieldDefinitionsort_direction0 = new StructType.FieldNameDetails("sort_direction", "sortDirection",
            "getSortDirection", "setSortDirection");
        _canonicalToErrorDef3.put(_fieldDefinitionsort_direction0.getCanonicalName(), _fieldDefinitionsort_direction0);
        sortCriterion = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.sort_criterion",
            _validatorMap3, com.vmware.cis.data.svc.ResourceModelTypes.SortCriterion.class, null, false, null, _canonicalToErrorDef3);
        LinkedHashMap<String, Type> _validatorMap4 = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef4 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry properties
        _validatorMap4.put("properties", new ListType(new StringType()));
        StructType.FieldNameDetails _fieldDefinitionproperties1 = new StructType.FieldNameDetails("properties", "properties",
            "getProperties", "setProperties");
        _canonicalToErrorDef4.put(_fieldDefinitionproperties1.getCanonicalName(), _fieldDefinitionproperties1);
        // Add Map Entry items
        _validatorMap4.put("items", new ListType(
            new TypeReference<StructType>()  {
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() {
                    return ResourceModelDefinitions.resourceItem;
                }
            }
        ));
        StructType.FieldNameDetails _fieldDefinitionitems0 = new StructType.FieldNameDetails("items", "items",
            "getItems", "setItems");
        _canonicalToErrorDef4.put(_fieldDefinitionitems0.getCanonicalName(), _fieldDefinitionitems0);
        resultSet = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.result_set",
            _validatorMap4, com.vmware.cis.data.svc.ResourceModelTypes.ResultSet.class, null, false, null, _canonicalToErrorDef4);
        LinkedHashMap<String, Type> _validatorMap5 = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> _canonicalToErrorDef5 = new HashMap<String, StructType.FieldNameDetails>();
        // Add Map Entry property_values
        _validatorMap5.put("property_values", new ListType(new OptionalType(new OpaqueType())));
        StructType.FieldNameDetails _fieldDefinitionproperty_values0 = new StructType.FieldNameDetails("property_values", "propertyValues",
            "getPropertyValues", "setPropertyValues");
        _canonicalToErrorDef5.put(_fieldDefinitionproperty_values0.getCanonicalName(), _fieldDefinitionproperty_values0);
        resourceItem = new StructType(
            "com.vmware.cis.data.svc." +
            "resource_model.resource_item",
            _validatorMap5, com.vmware.cis.data.svc.ResourceModelTypes.ResourceItem.class, null, false, null, _canonicalToErrorDef5);
        // A plain HashMap is enough here because the operation input has a single field.
        HashMap<String, Type> _validatorMap6 = new HashMap<String, Type>();
        // Add Map Entry query_spec
        _validatorMap6.put("query_spec", new TypeReference<StructType>()  {
            @Override
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return querySpec;
            }
        });
        // No canonical-name map is supplied for the operation input, unlike the named structs
        // above.
        __queryInput = new StructType("operation-input", _validatorMap6, StructValue.class, null, false, null, null);
        // The query result is the result_set struct, reached through this reference.
        __queryOutput = new TypeReference<StructType>()  {
            @Override
            public com.vmware.vapi.bindings.type.StructType resolve() {
                return resultSet;
            }
        };
    }
}

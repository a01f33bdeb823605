package com.vmware.cis.data.svc;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Binding structures of package com.vmware.cis.data.svc.
 */
public interface ResourceModelTypes {

    /**
     * Interface fields are implicitly public, static and final, so this is a shared constant, not
     * per-instance state.
     */
    String PROPERTY_MODEL_KEY = "@modelKey";

    /**
     * Query for resource models.
     */
    public final static class QuerySpec
            implements Serializable, StaticStructure{

        /**
         * Changing this value makes instances serialized under the old value fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        private List<String> properties;

        private List<String> resourceModels;

        private Filter filter;

        private List<SortCriterion> sortCriteria;

        /**
         * Boxed so that null can stand for an unset limit. The builder marks it optional.
         */
        private Long limit;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public QuerySpec() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected QuerySpec(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // Stored without a copy. _setDynamicField writes into this same StructValue, so
            // whoever passed it in sees those writes, and later changes by that holder show up
            // here.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the properties.
         * @return the properties
         */
        public List<String> getProperties() {
            return this.properties;
        }

        /**
         * Set the properties.
         * @param properties the properties
         */
        public void setProperties(List<String> properties) {
            this.properties = properties;
        }

        /**
         * Retrieves the resourceModels.
         * @return the resourceModels
         */
        public List<String> getResourceModels() {
            return this.resourceModels;
        }

        /**
         * Set the resourceModels.
         * @param resourceModels the resourceModels
         */
        public void setResourceModels(List<String> resourceModels) {
            this.resourceModels = resourceModels;
        }

        /**
         * Retrieves the filter.
         * @return the filter
         */
        public Filter getFilter() {
            return this.filter;
        }

        /**
         * Set the filter.
         * @param filter the filter
         */
        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        /**
         * Retrieves the sortCriteria.
         * @return the sortCriteria
         */
        public List<SortCriterion> getSortCriteria() {
            return this.sortCriteria;
        }

        /**
         * Set the sortCriteria.
         * @param sortCriteria the sortCriteria
         */
        public void setSortCriteria(List<SortCriterion> sortCriteria) {
            this.sortCriteria = sortCriteria;
        }

        /**
         * Retrieves the limit.
         * @return the limit
         */
        public Long getLimit() {
            return this.limit;
        }

        /**
         * Set the limit.
         * @param limit the limit
         */
        public void setLimit(Long limit) {
            this.limit = limit;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.querySpec;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // Copying first means the caller may change the returned value without touching the
            // dynamic fields held here. The static fields are then written over the copy, so they
            // win over any same-named entry in it.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            // Each name must match the field declared in ResourceModelDefinitions.querySpec
            // exactly. Every field is written even when its value is null, replacing whatever the
            // copy held under that name.
            __dataValue.setField("properties",
                    BindingsUtil.toDataValue(this.properties,
                            _getType().getField("properties")));
            __dataValue.setField("resource_models",
                    BindingsUtil.toDataValue(this.resourceModels,
                            _getType().getField("resource_models")));
            __dataValue.setField("filter",
                    BindingsUtil.toDataValue(this.filter,
                            _getType().getField("filter")));
            __dataValue.setField("sort_criteria",
                    BindingsUtil.toDataValue(this.sortCriteria,
                            _getType().getField("sort_criteria")));
            __dataValue.setField("limit",
                    BindingsUtil.toDataValue(this.limit,
                            _getType().getField("limit")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Builds a fresh data value on every call, so it checks the current setter state plus
            // the dynamic fields. Setters and the builder do no checks of their own, so a missing
            // required field only shows up here.
            _getType().validate(_getDataValue());
        }

        /**
         * equals and hashCode both delegate to BindingsUtil. Change them together, or the two can
         * disagree.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // The check uses the type's declared field names. Those are the wire names such as
            // "resource_models" and "sort_criteria", not the Java property names, so
            // "resourceModels" is accepted as a dynamic field.
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Reads only the held struct, never the setter values. If the constructor received a
            // struct that already carried a static field name, that entry is returned as it was
            // passed in.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.querySpec;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // Taken from the held struct, not from _getType(). An instance made through
            // _newInstance reports the name of the struct it was given, which can differ from
            // _getCanonicalTypeName().
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static QuerySpec _newInstance(StructValue dataValue) {
            // Passes the struct on without a copy, under the same sharing rule as the protected
            // constructor.
            return new QuerySpec(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            // The struct carries this type's name, so a default-constructed instance reports the
            // querySpec canonical name and starts with no dynamic fields.
            return new StructValue(ResourceModelDefinitions.querySpec.getName());
        }

        /**
         * Builder class for {@link QuerySpec}.
         */
        public static final class Builder {

            private List<String> properties;
            private List<String> resourceModels;
            /* optional */
            private Filter filter;
            /* optional */
            private List<SortCriterion> sortCriteria;
            /* optional */
            private Long limit;

            /**
             * Builder class.
             * @param properties see {@link QuerySpec#getProperties()}.
             * @param resourceModels see {@link QuerySpec#getResourceModels()}.
             */
            public Builder(
                    List<String> properties,
                    List<String> resourceModels) {
                // Nothing rejects null for the required lists here. A null only fails once
                // _validate is called.
                this.properties = properties;
                this.resourceModels = resourceModels;
            }

            /**
             * Set the optional parameter <code>filter</code>.
             * @param filter see {@link QuerySpec#getFilter()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setFilter(Filter filter) {
                this.filter = filter;
                return this;
            }

            /**
             * Set the optional parameter <code>sortCriteria</code>.
             * @param sortCriteria see {@link QuerySpec#getSortCriteria()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setSortCriteria(List<SortCriterion> sortCriteria) {
                this.sortCriteria = sortCriteria;
                return this;
            }

            /**
             * Set the optional parameter <code>limit</code>.
             * @param limit see {@link QuerySpec#getLimit()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setLimit(Long limit) {
                this.limit = limit;
                return this;
            }

            /**
             * @return the {@link QuerySpec} structure represented by this builder.
             */
            public QuerySpec build() {
                // Each call returns a new struct, but the lists are handed over by reference.
                // Changing a list after build changes every struct built from it, and the builder
                // too.
                QuerySpec newStruct = new QuerySpec();
                newStruct.setProperties(this.properties);
                newStruct.setResourceModels(this.resourceModels);
                newStruct.setFilter(this.filter);
                newStruct.setSortCriteria(this.sortCriteria);
                newStruct.setLimit(this.limit);
                return newStruct;
            }
        }
    }

    /**
     * Property predicates combined by a logical operator.
     */
    public final static class Filter
            implements Serializable, StaticStructure{

        private static final long serialVersionUID = 1L;

        private List<PropertyPredicate> criteria;

        private LogicalOperator operator;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public Filter() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected Filter(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // Kept by reference, so later _setDynamicField calls also change the caller's
            // StructValue.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the criteria.
         * @return the criteria
         */
        public List<PropertyPredicate> getCriteria() {
            return this.criteria;
        }

        /**
         * Set the criteria.
         * @param criteria the criteria
         */
        public void setCriteria(List<PropertyPredicate> criteria) {
            this.criteria = criteria;
        }

        /**
         * Retrieves the operator.
         * @return the operator
         */
        public LogicalOperator getOperator() {
            return this.operator;
        }

        /**
         * Set the operator.
         * @param operator the operator
         */
        public void setOperator(LogicalOperator operator) {
            this.operator = operator;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.filter;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // The copy keeps the held dynamic fields unchanged. Criteria and operator are written
            // after it and override same-named entries.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            // A null operator is still written, replacing any "operator" entry the copied struct
            // carried.
            __dataValue.setField("criteria",
                    BindingsUtil.toDataValue(this.criteria,
                            _getType().getField("criteria")));
            __dataValue.setField("operator",
                    BindingsUtil.toDataValue(this.operator,
                            _getType().getField("operator")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Checks a freshly built value. An unset required criteria list is reported here, not
            // when it is set.
            _getType().validate(_getDataValue());
        }

        /**
         * Keep equals and hashCode delegating to the same utility so equal filters hash alike.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // The comparison uses the declared names "criteria" and "operator". Any other name,
            // including different capitalization, is stored as a dynamic field.
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Only the held struct is consulted, so the values from setCriteria and setOperator
            // are not visible through this method.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.filter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // Can differ from _getCanonicalTypeName() when the instance came from a struct with
            // another name.
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static Filter _newInstance(StructValue dataValue) {
            // No copy is made. The returned Filter and the caller share the struct.
            return new Filter(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.filter.getName());
        }

        /**
         * Builder class for {@link Filter}.
         */
        public static final class Builder {

            private List<PropertyPredicate> criteria;
            /* optional */
            private LogicalOperator operator;

            /**
             * Builder class.
             * @param criteria see {@link Filter#getCriteria()}.
             */
            public Builder(
                    List<PropertyPredicate> criteria) {
                // The list is kept by reference and not checked for null; _validate is where a
                // missing list shows up.
                this.criteria = criteria;
            }

            /**
             * Set the optional parameter <code>operator</code>.
             * @param operator see {@link Filter#getOperator()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setOperator(LogicalOperator operator) {
                this.operator = operator;
                return this;
            }

            /**
             * @return the {@link Filter} structure represented by this builder.
             */
            public Filter build() {
                // Each build yields a new Filter sharing the builder's list. Mutating that list
                // afterwards changes every Filter built from it.
                Filter newStruct = new Filter();
                newStruct.setCriteria(this.criteria);
                newStruct.setOperator(this.operator);
                return newStruct;
            }
        }

        /**
         * Logical operator combining the criteria of a filter.
         */
        public static final class LogicalOperator extends
                ApiEnumeration<LogicalOperator> {

            /**
             * Possible values for {@link LogicalOperator}.
             */
            public enum Values {

                /**
                 * A new value needs three things: an entry here, a matching public constant below,
                 * and a place in $VALUES. If a name is missing from $VALUES, getEnumValue still
                 * resolves it, but valueOf returns a fresh instance for it instead of the shared
                 * constant.
                 */
                AND,

                OR,

                /**
                 * Any value not known to this client.
                 */
                _UNKNOWN;
            }

            /**
             * These constants must stay above $VALUES and the name map. Static fields initialize
             * in textual order, so moving them below would fill $VALUES with nulls and leave AND
             * and OR out of the map.
             */
            public static final LogicalOperator AND = new LogicalOperator(
                    Values.AND.name());

            public static final LogicalOperator OR = new LogicalOperator(
                    Values.OR.name());

            private static final long serialVersionUID = 1L;

            /**
             * All known values of this class.
             */
            private static final LogicalOperator[] $VALUES = { AND, OR };

            /**
             * Private map to hold name to value mapping.
             */
            private static final Map<String, LogicalOperator> $NAME_TO_VALUE_MAP = ApiEnumeration
                    .<LogicalOperator> buildNameMap(LogicalOperator.$VALUES);

            /**
             * Creates a new {@link LogicalOperator} instance corresponding to
             * {@link LogicalOperator.Values#_UNKNOWN} value.
             */
            private LogicalOperator() {
                super(Values._UNKNOWN.name());
            }

            /**
             * Creates a new {@link LogicalOperator} instance with the
             * specified <code>name</code>.
             * @param name String value of the {@link LogicalOperator}
             */
            private LogicalOperator(String name) {
                super(name);
            }

            /**
             * @return the list values defined in this enum
             */
            public static LogicalOperator[] values() {
                // Cloned so callers cannot overwrite or reorder the shared array. The result holds
                // only known values, never an _UNKNOWN instance.
                return $VALUES.clone();
            }

            /**
             * @return the {@link LogicalOperator} represented by specified
             *         <code>name</code>; a new instance for unknown names.
             * @param name String representation of {@link LogicalOperator}
             *            value
             */
            public static LogicalOperator valueOf(String name) {
                // A null name always fails here with NullPointerException, before any lookup.
                if (name == null) {
                    throw new java.lang.NullPointerException();
                }
                // A known name returns the shared constant, so == works for AND and OR.
                LogicalOperator value = $NAME_TO_VALUE_MAP.get(name);
                if (value != null) {
                    return value;
                }
                // An unmatched name gets a new instance on every call. Two results for the same
                // unknown name are distinct objects and never ==.
                return new LogicalOperator(name);
            }

            /**
             * @return <code>true</code> if the name of this instance is not
             *         one of the known {@link LogicalOperator.Values}.
             */
            public boolean isUnknown() {
                // An instance whose name is literally "_UNKNOWN" also counts as unknown, because
                // getEnumValue maps that name to Values._UNKNOWN.
                return this.getEnumValue() == Values._UNKNOWN;
            }

            /**
             * @return the {@link Values} constant with the name of this
             *         instance, or {@link Values#_UNKNOWN} if there is none.
             */
            public Values getEnumValue() {
                try {
                    // Values.valueOf matches exactly and is case-sensitive. It throws
                    // IllegalArgumentException on no match, so "or" or "XOR" come back as
                    // _UNKNOWN.
                    return Values.valueOf(this.name());
                } catch (IllegalArgumentException e) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Deserialization always builds a new object. Routing it through valueOf swaps known
             * names back to the shared constant, so == still holds after a round trip. Unknown
             * names stay separate instances.
             */
            private Object readResolve() {
                return valueOf(name());
            }
        }
    }

    /**
     * Comparison of a property with a value or a list of values.
     */
    public final static class PropertyPredicate
            implements Serializable, StaticStructure{

        private static final long serialVersionUID = 1L;

        private String property;

        private ComparisonOperator operator;

        /**
         * Both comparableValue and comparableList are optional, and nothing in this class requires
         * exactly one of them or ties either to a given operator.
         */
        private DataValue comparableValue;

        private List<DataValue> comparableList;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public PropertyPredicate() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected PropertyPredicate(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // Shared reference. Dynamic fields set later land in the caller's StructValue as well.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the property.
         * @return the property
         */
        public String getProperty() {
            return this.property;
        }

        /**
         * Set the property.
         * @param property the property
         */
        public void setProperty(String property) {
            this.property = property;
        }

        /**
         * Retrieves the operator.
         * @return the operator
         */
        public ComparisonOperator getOperator() {
            return this.operator;
        }

        /**
         * Set the operator.
         * @param operator the operator
         */
        public void setOperator(ComparisonOperator operator) {
            this.operator = operator;
        }

        /**
         * Retrieves the comparableValue.
         * @return the comparableValue
         */
        public DataValue getComparableValue() {
            return this.comparableValue;
        }

        /**
         * Set the comparableValue.
         * @param comparableValue the comparableValue
         */
        public void setComparableValue(DataValue comparableValue) {
            this.comparableValue = comparableValue;
        }

        /**
         * Retrieves the comparableList.
         * @return the comparableList
         */
        public List<DataValue> getComparableList() {
            return this.comparableList;
        }

        /**
         * Set the comparableList.
         * @param comparableList the comparableList
         */
        public void setComparableList(List<DataValue> comparableList) {
            this.comparableList = comparableList;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.propertyPredicate;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // Static fields overwrite the copied struct, so a value from the constructor's struct
            // under "comparable_value" is replaced even by null.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            __dataValue.setField("property",
                    BindingsUtil.toDataValue(this.property,
                            _getType().getField("property")));
            __dataValue.setField("operator",
                    BindingsUtil.toDataValue(this.operator,
                            _getType().getField("operator")));
            // Field names use the underscore form declared in the type. A mismatch with
            // ResourceModelDefinitions breaks the lookup for that field.
            __dataValue.setField("comparable_value",
                    BindingsUtil.toDataValue(this.comparableValue,
                            _getType().getField("comparable_value")));
            __dataValue.setField("comparable_list",
                    BindingsUtil.toDataValue(this.comparableList,
                            _getType().getField("comparable_list")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Validates a newly built value each call. Required property and operator are checked
            // here, not in the builder.
            _getType().validate(_getDataValue());
        }

        /**
         * Paired delegation; keep equals and hashCode consistent with each other.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // Declared names are "property", "operator", "comparable_value" and "comparable_list".
            // The Java name "comparableValue" does not match and would be stored as a dynamic
            // field.
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Reads only the held struct. Setter values are never returned here.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.propertyPredicate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // Name of the held struct. After _newInstance it may not equal
            // _getCanonicalTypeName().
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static PropertyPredicate _newInstance(StructValue dataValue) {
            // No copy is taken. Caller and instance share the struct.
            return new PropertyPredicate(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.propertyPredicate.getName());
        }

        /**
         * Builder class for {@link PropertyPredicate}.
         */
        public static final class Builder {

            private String property;
            private ComparisonOperator operator;
            /* optional */
            private DataValue comparableValue;
            /* optional */
            private List<DataValue> comparableList;

            /**
             * Builder class.
             * @param property see {@link PropertyPredicate#getProperty()}.
             * @param operator see {@link PropertyPredicate#getOperator()}.
             */
            public Builder(
                    String property,
                    ComparisonOperator operator) {
                // Property and operator are required but taken as given, null included.
                this.property = property;
                this.operator = operator;
            }

            /**
             * Set the optional parameter <code>comparableValue</code>.
             * @param comparableValue see {@link PropertyPredicate#getComparableValue()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setComparableValue(DataValue comparableValue) {
                this.comparableValue = comparableValue;
                return this;
            }

            /**
             * Set the optional parameter <code>comparableList</code>.
             * @param comparableList see {@link PropertyPredicate#getComparableList()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setComparableList(List<DataValue> comparableList) {
                this.comparableList = comparableList;
                return this;
            }

            /**
             * @return the {@link PropertyPredicate} structure represented by this builder.
             */
            public PropertyPredicate build() {
                // Each call creates a new predicate. The comparable list is shared by reference
                // with the builder.
                PropertyPredicate newStruct = new PropertyPredicate();
                newStruct.setProperty(this.property);
                newStruct.setOperator(this.operator);
                newStruct.setComparableValue(this.comparableValue);
                newStruct.setComparableList(this.comparableList);
                return newStruct;
            }
        }

        /**
         * Comparison operator between a property value and the comparable
         * value or list.
         */
        public static final class ComparisonOperator extends
                ApiEnumeration<ComparisonOperator> {

            /**
             * Possible values for {@link ComparisonOperator}.
             */
            public enum Values {

                /**
                 * IN is listed with the other comparisons. Nothing in this class ties it to
                 * comparableList; that pairing is not checked here.
                 */
                EQUAL,

                NOT_EQUAL,

                GREATER,

                GREATER_OR_EQUAL,

                LESS,

                LESS_OR_EQUAL,

                IN,

                /**
                 * Any value not known to this client.
                 */
                _UNKNOWN;
            }

            /**
             * Keep these above $VALUES and the name map. Static initialization runs top to bottom,
             * so a constant placed lower would be null in both.
             */
            public static final ComparisonOperator EQUAL = new ComparisonOperator(
                    Values.EQUAL.name());

            public static final ComparisonOperator NOT_EQUAL = new ComparisonOperator(
                    Values.NOT_EQUAL.name());

            public static final ComparisonOperator GREATER = new ComparisonOperator(
                    Values.GREATER.name());

            public static final ComparisonOperator GREATER_OR_EQUAL = new ComparisonOperator(
                    Values.GREATER_OR_EQUAL.name());

            public static final ComparisonOperator LESS = new ComparisonOperator(
                    Values.LESS.name());

            public static final ComparisonOperator LESS_OR_EQUAL = new ComparisonOperator(
                    Values.LESS_OR_EQUAL.name());

            public static final ComparisonOperator IN = new ComparisonOperator(
                    Values.IN.name());

            private static final long serialVersionUID = 1L;

            /**
             * All known values of this class.
             */
            private static final ComparisonOperator[] $VALUES = { EQUAL,
                    NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS,
                    LESS_OR_EQUAL, IN };

            /**
             * Private map to hold name to value mapping.
             */
            private static final Map<String, ComparisonOperator> $NAME_TO_VALUE_MAP = ApiEnumeration
                    .<ComparisonOperator> buildNameMap(ComparisonOperator.$VALUES);

            /**
             * Creates a new {@link ComparisonOperator} instance corresponding
             * to {@link ComparisonOperator.Values#_UNKNOWN} value.
             */
            private ComparisonOperator() {
                super(Values._UNKNOWN.name());
            }

            /**
             * Creates a new {@link ComparisonOperator} instance with the
             * specified <code>name</code>.
             * @param name String value of the {@link ComparisonOperator}
             */
            private ComparisonOperator(String name) {
                super(name);
            }

            /**
             * @return the list values defined in this enum
             */
            public static ComparisonOperator[] values() {
                // A copy of the shared array each call. Changing it does not affect valueOf or the
                // name map.
                return $VALUES.clone();
            }

            /**
             * @return the {@link ComparisonOperator} represented by specified
             *         <code>name</code>; a new instance for unknown names.
             * @param name String representation of {@link ComparisonOperator}
             *            value
             */
            public static ComparisonOperator valueOf(String name) {
                // Rejects null before the lookup, so a null name never reaches the map.
                if (name == null) {
                    throw new java.lang.NullPointerException();
                }
                // Only the seven names in $VALUES resolve to shared constants. Every other name,
                // including lower-case spellings, yields a new instance per call.
                ComparisonOperator value = $NAME_TO_VALUE_MAP
                        .get(name);
                if (value != null) {
                    return value;
                }
                // Fresh instance for an unmatched name. Identity comparison cannot be used to
                // group such values.
                return new ComparisonOperator(name);
            }

            /**
             * @return <code>true</code> if the name of this instance is not
             *         one of the known {@link ComparisonOperator.Values}.
             */
            public boolean isUnknown() {
                return this.getEnumValue() == Values._UNKNOWN;
            }

            /**
             * @return the {@link Values} constant with the name of this
             *         instance, or {@link Values#_UNKNOWN} if there is none.
             */
            public Values getEnumValue() {
                try {
                    // Exact, case-sensitive match against the Java enum names. A mismatch becomes
                    // _UNKNOWN through the caught IllegalArgumentException.
                    return Values.valueOf(this.name());
                } catch (IllegalArgumentException e) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Restores the shared constant for known names after deserialization, so comparisons
             * with EQUAL, IN and the rest keep working by identity.
             */
            private Object readResolve() {
                return valueOf(name());
            }
        }
    }

    /**
     * A property to sort by and the direction of sorting.
     */
    public final static class SortCriterion
            implements Serializable, StaticStructure{

        private static final long serialVersionUID = 1L;

        private String property;

        /**
         * Optional in the builder, so it may be null when sent. A null value is written as is in
         * _updateDataValue.
         */
        private SortDirection sortDirection;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public SortCriterion() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected SortCriterion(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // The struct is held by reference, shared with the caller.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the property.
         * @return the property
         */
        public String getProperty() {
            return this.property;
        }

        /**
         * Set the property.
         * @param property the property
         */
        public void setProperty(String property) {
            this.property = property;
        }

        /**
         * Retrieves the sortDirection.
         * @return the sortDirection
         */
        public SortDirection getSortDirection() {
            return this.sortDirection;
        }

        /**
         * Set the sortDirection.
         * @param sortDirection the sortDirection
         */
        public void setSortDirection(SortDirection sortDirection) {
            this.sortDirection = sortDirection;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.sortCriterion;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // The copy protects the held dynamic fields. "property" and "sort_direction" are then
            // overwritten from the setters.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            __dataValue.setField("property",
                    BindingsUtil.toDataValue(this.property,
                            _getType().getField("property")));
            __dataValue.setField("sort_direction",
                    BindingsUtil.toDataValue(this.sortDirection,
                            _getType().getField("sort_direction")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Validates a freshly built value each call.
            _getType().validate(_getDataValue());
        }

        /**
         * equals and hashCode share BindingsUtil; keep them paired.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // Rejects "property" and "sort_direction". "sortDirection" is not a declared name and
            // passes as a dynamic field.
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Only dynamic entries from the held struct are visible here, not the setter values.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.sortCriterion;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // May differ from _getCanonicalTypeName() for instances made from another struct.
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static SortCriterion _newInstance(StructValue dataValue) {
            // Shares the given struct without copying.
            return new SortCriterion(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.sortCriterion.getName());
        }

        /**
         * Builder class for {@link SortCriterion}.
         */
        public static final class Builder {

            private String property;
            /* optional */
            private SortDirection sortDirection;

            /**
             * Builder class.
             * @param property see {@link SortCriterion#getProperty()}.
             */
            public Builder(
                    String property) {
                // The required property is not checked for null here.
                this.property = property;
            }

            /**
             * Set the optional parameter <code>sortDirection</code>.
             * @param sortDirection see {@link SortCriterion#getSortDirection()}.
             * @return this builder instance back for method chaining.
             */
            public Builder setSortDirection(SortDirection sortDirection) {
                this.sortDirection = sortDirection;
                return this;
            }

            /**
             * @return the {@link SortCriterion} structure represented by this builder.
             */
            public SortCriterion build() {
                // Every build yields a new SortCriterion with the builder's current values.
                SortCriterion newStruct = new SortCriterion();
                newStruct.setProperty(this.property);
                newStruct.setSortDirection(this.sortDirection);
                return newStruct;
            }
        }

        /**
         * Direction of sorting.
         */
        public static final class SortDirection extends
                ApiEnumeration<SortDirection> {

            /**
             * Possible values for {@link SortDirection}.
             */
            public enum Values {

                ASCENDING,

                DESCENDING,

                /**
                 * Any value not known to this client.
                 */
                _UNKNOWN;
            }

            /**
             * These must precede $VALUES and the name map in the source. Otherwise static
             * initialization would store nulls there.
             */
            public static final SortDirection ASCENDING = new SortDirection(
                    Values.ASCENDING.name());

            public static final SortDirection DESCENDING = new SortDirection(
                    Values.DESCENDING.name());

            private static final long serialVersionUID = 1L;

            /**
             * All known values of this class.
             */
            private static final SortDirection[] $VALUES = { ASCENDING, DESCENDING };

            /**
             * Private map to hold name to value mapping.
             */
            private static final Map<String, SortDirection> $NAME_TO_VALUE_MAP = ApiEnumeration
                    .<SortDirection> buildNameMap(SortDirection.$VALUES);

            /**
             * Creates a new {@link SortDirection} instance corresponding to
             * {@link SortDirection.Values#_UNKNOWN} value.
             */
            private SortDirection() {
                super(Values._UNKNOWN.name());
            }

            /**
             * Creates a new {@link SortDirection} instance with the
             * specified <code>name</code>.
             * @param name String value of the {@link SortDirection}
             */
            private SortDirection(String name) {
                super(name);
            }

            /**
             * @return the list values defined in this enum
             */
            public static SortDirection[] values() {
                return $VALUES.clone();
            }

            /**
             * @return the {@link SortDirection} represented by specified
             *         <code>name</code>; a new instance for unknown names.
             * @param name String representation of {@link SortDirection}
             *            value
             */
            public static SortDirection valueOf(String name) {
                // A null name throws NullPointerException rather than producing an unknown value.
                if (name == null) {
                    throw new java.lang.NullPointerException();
                }
                // ASCENDING and DESCENDING resolve to the shared constants. Any other name
                // produces a new instance.
                SortDirection value = $NAME_TO_VALUE_MAP.get(name);
                if (value != null) {
                    return value;
                }
                return new SortDirection(name);
            }

            /**
             * @return <code>true</code> if the name of this instance is not
             *         one of the known {@link SortDirection.Values}.
             */
            public boolean isUnknown() {
                return this.getEnumValue() == Values._UNKNOWN;
            }

            /**
             * @return the {@link Values} constant with the name of this
             *         instance, or {@link Values#_UNKNOWN} if there is none.
             */
            public Values getEnumValue() {
                try {
                    // Case-sensitive. "ascending" is not ASCENDING and maps to _UNKNOWN.
                    return Values.valueOf(this.name());
                } catch (IllegalArgumentException e) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Keeps ASCENDING and DESCENDING unique across serialization by replacing the
             * deserialized copy with the shared constant.
             */
            private Object readResolve() {
                return valueOf(name());
            }
        }
    }

    /**
     * Result of a query: the property names and one item per matched resource.
     */
    public final static class ResultSet
            implements Serializable, StaticStructure{

        private static final long serialVersionUID = 1L;

        private List<String> properties;

        private List<ResourceItem> items;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public ResultSet() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected ResultSet(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // Kept by reference. Dynamic field writes reach the caller's StructValue.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the properties.
         * @return the properties
         */
        public List<String> getProperties() {
            return this.properties;
        }

        /**
         * Set the properties.
         * @param properties the properties
         */
        public void setProperties(List<String> properties) {
            this.properties = properties;
        }

        /**
         * Retrieves the items.
         * @return the items
         */
        public List<ResourceItem> getItems() {
            return this.items;
        }

        /**
         * Set the items.
         * @param items the items
         */
        public void setItems(List<ResourceItem> items) {
            this.items = items;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.resultSet;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // The copy keeps the held dynamic fields unchanged. "properties" and "items" are then
            // written over it.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            __dataValue.setField("properties",
                    BindingsUtil.toDataValue(this.properties,
                            _getType().getField("properties")));
            __dataValue.setField("items",
                    BindingsUtil.toDataValue(this.items,
                            _getType().getField("items")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Checks current state plus dynamic fields on each call.
            _getType().validate(_getDataValue());
        }

        /**
         * Keep equals and hashCode delegating together.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // Rejects only the declared names "properties" and "items".
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Returns entries of the held struct only, never the setter lists.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.resultSet;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // Reports the held struct's name, which can differ from the static type name.
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static ResultSet _newInstance(StructValue dataValue) {
            // No copy. The struct is shared with the caller.
            return new ResultSet(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.resultSet.getName());
        }

        /**
         * Builder class for {@link ResultSet}.
         */
        public static final class Builder {

            private List<String> properties;
            private List<ResourceItem> items;

            /**
             * Builder class.
             * @param properties see {@link ResultSet#getProperties()}.
             * @param items see {@link ResultSet#getItems()}.
             */
            public Builder(
                    List<String> properties,
                    List<ResourceItem> items) {
                // Both lists are required but taken by reference, null included.
                this.properties = properties;
                this.items = items;
            }

            /**
             * @return the {@link ResultSet} structure represented by this builder.
             */
            public ResultSet build() {
                // New ResultSet per call. The lists stay shared with the builder.
                ResultSet newStruct = new ResultSet();
                newStruct.setProperties(this.properties);
                newStruct.setItems(this.items);
                return newStruct;
            }
        }
    }

    /**
     * Property values of one matched resource.
     */
    public final static class ResourceItem
            implements Serializable, StaticStructure{

        private static final long serialVersionUID = 1L;

        private List<DataValue> propertyValues;

        protected final StructValue __dynamicStructureFields;

        /**
         * Default constructor.
         */
        public ResourceItem() {
            this(createEmptyStructValue());
        }

        /**
         * <b>Warning:</b> This method is for internal use by the client bindings framework.
         * This constructor sets this object to the data represented in the <code>__dataValue</code> parameter.
         * The state of this object and the passed in value may be the same reference. Caller should make a
         * copy of <code>__dataValue</code> before passing as the parameter.
         * @param __dataValue this must be instance of {@link StructValue}.
         */
        protected ResourceItem(StructValue __dataValue) {
            Validate.notNull(__dataValue);
            // Shared reference. Later dynamic writes are visible to the caller.
            __dynamicStructureFields = __dataValue;
        }

        /**
         * Retrieves the propertyValues.
         * @return the propertyValues
         */
        public List<DataValue> getPropertyValues() {
            return this.propertyValues;
        }

        /**
         * Set the propertyValues.
         * @param propertyValues the propertyValues
         */
        public void setPropertyValues(List<DataValue> propertyValues) {
            this.propertyValues = propertyValues;
        }

        /**
         * @return the structure type
         */
        @Override
        public StructType _getType() {
            return ResourceModelDefinitions.resourceItem;
        }

        /**
         * @return the dynamic and static field values as {@link StructValue}
         */
        @Override
        public StructValue _getDataValue() {
            // The copy is taken before "property_values" is written over it, so the held struct
            // stays unchanged.
            StructValue __dataValue = __dynamicStructureFields.copy();
            _updateDataValue(__dataValue);
            return __dataValue;
        }

        /**
         * Update the {@link StructValue} to match with state of this object.
         * <p>
         * Values are converted to {@link DataValue} based on the declared field types.
         * @param __dataValue {@link StructValue} to be updated with static fields of this class
         */
        protected void _updateDataValue(StructValue __dataValue) {
            __dataValue.setField("property_values",
                    BindingsUtil.toDataValue(this.propertyValues,
                            _getType().getField("property_values")));
        }

        /**
         * Validates the data value of this structure against its type.
         */
        public void _validate() {
            // Validation runs on a newly built value each time.
            _getType().validate(_getDataValue());
        }

        /**
         * equals and hashCode both go through BindingsUtil; change them together.
         */
        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, __dynamicStructureFields);
        }

        /**
         * @return <code>true</code> if the canonical type name of this instance's data
         * matches the canonical type name of the {@link Structure} class passed in the parameter.
         * @param clazz {@link Structure} class to compare with
         */
        @Override
        public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
            return BindingsUtil.hasTypeNameOf(__dynamicStructureFields, clazz);
        }

        /**
         * @return {@link Structure} class converted from this object.
         * @see #_hasTypeNameOf(Class)
         */
        @Override
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only set the dynamic fields for this structure. To set regular fields use the
         * setter methods.
         * @param name name of the field to be set
         * @param value DataValue to be set
         */
        @Override
        public void _setDynamicField(String name, DataValue value) {
            Set<String> fields = _getType().getFieldNames();
            // Only "property_values" is reserved. "propertyValues" would be accepted as a dynamic
            // field.
            if (fields.contains(name)) {
                throw new BindingsException("The structure contains static field with name " + name);
            }
            __dynamicStructureFields.setField(name, value);
        }

        /**
         * {@inheritDoc}
         * <p>
         * This method will only get dynamic values that are set. For static fields, use the specific getter
         * methods for this class
         */
        @Override
        public DataValue _getDynamicField(String name) {
            // Looks only at the held struct. The setter's list is not returned here.
            Set<String> fields = __dynamicStructureFields.getFieldNames();
            if (!fields.contains(name)) {
                throw new BindingsException("The structure doesn't contain dynamic field with name " + name);
            }
            return __dynamicStructureFields.getField(name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> _getDynamicFieldNames() {
            return __dynamicStructureFields.getFieldNames();
        }

        /**
         * @return the {@link StructType} associated with this class.
         */
        public static StructType _getClassType() {
            return ResourceModelDefinitions.resourceItem;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String _getCanonicalName() {
            // Can differ from _getCanonicalTypeName() for instances built from another struct.
            return __dynamicStructureFields.getName();
        }

        /**
         * @return the canonical name of the type of this class.
         */
        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * @return An instance of new object.
         */
        public static ResourceItem _newInstance(StructValue dataValue) {
            // The given struct is used as is, without a copy.
            return new ResourceItem(dataValue);
        }

        /**
         * @return An empty {@link StructValue} instance to represent this class.
         */
        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.resourceItem.getName());
        }

        /**
         * Builder class for {@link ResourceItem}.
         */
        public static final class Builder {

            private List<DataValue> propertyValues;

            /**
             * Builder class.
             * @param propertyValues see {@link ResourceItem#getPropertyValues()}.
             */
            public Builder(
                    List<DataValue> propertyValues) {
                // The list is kept by reference and not checked for null.
                this.propertyValues = propertyValues;
            }

            /**
             * @return the {@link ResourceItem} structure represented by this builder.
             */
            public ResourceItem build() {
                // Each build returns a new ResourceItem sharing the builder's list.
                ResourceItem newStruct = new ResourceItem();
                newStruct.setPropertyValues(this.propertyValues);
                return newStruct;
            }
        }
    }
}

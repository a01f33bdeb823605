package com.vmware.cis.data;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * The <code>ResourceModelTypes</code> interface holds the binding types
 * used to query resources and to return their property values.
 */
public interface ResourceModelTypes {

    /**
     * Interface fields are implicitly public, static and final. This value is shared by everything
     * that implements or references the interface.
     */
    public static final String PROPERTY_MODEL_KEY = "@modelKey";

    /**
     * Describes the resources, which will be included in the result set.
     */
    final public static class ResourceFilter implements Serializable, StaticStructure {

        /**
         * Typed Java fields are the working copy, and __origStructValue is the data-value form.
         * That form is brought up to date only by _updateDataValue. filterType names which of the
         * other four fields carries the filter. Nothing in this class checks that the matching
         * field is set or that the others are left null.
         */
        private static final long serialVersionUID = 1L;
        private FilterType filterType;
        private String resourceType;
        private TypedID resourceId;
        private PropertyFilter propertyFilter;
        private CompositeFilter compositeFilter;

        /**
         * Final and never replaced. _newInstance keeps the struct it is given rather than a copy,
         * so the caller and this instance share it, and _convertTo builds its view over this same
         * object.
         */
        protected final StructValue __origStructValue;

        /**
         * Enumerates the supported filter types.
         */
        final public static class FilterType extends ApiEnumeration<FilterType> {

            /**
             * Enumerates the supported filter types.
             */
            public static enum Values {
                /**
                 * These spellings must match the constant names below exactly, because
                 * getEnumValue resolves an instance by its name. _UNKNOWN has no constant and is
                 * not part of values().
                 */
                TYPE,
                ID,
                PROPERTY,
                COMPOSITE,
                _UNKNOWN
            }

            /**
             * Represents the <code>FilterType#TYPE</code> type.
             */
            public final static FilterType TYPE = new
                    FilterType("TYPE");

            /**
             * Represents the <code>FilterType#ID</code> type.
             */
            public final static FilterType ID = new
                    FilterType("ID");

            /**
             * Represents the <code>FilterType#PROPERTY</code>
             * type.
             */
            public final static FilterType PROPERTY = new
                    FilterType("PROPERTY");

            /**
             * Represents the <code>FilterType#COMPOSITE</code>
             * type.
             */
            public final static FilterType COMPOSITE = new
                    FilterType("COMPOSITE");

            /**
             * The constants above, $VALUES and $NAME_TO_VALUE_MAP are initialized in textual
             * order. $VALUES must stay below the constants or it would capture nulls, and the map
             * must stay below $VALUES. A new filter type needs an entry in Values, a constant and
             * an entry in $VALUES; otherwise valueOf treats its name as unknown. Changing
             * serialVersionUID makes previously serialized instances unreadable.
             */
            private static final long serialVersionUID = 1L;

            /** Array containing cached predefined enumeration values. */
            private static final FilterType[] $VALUES = {
                    TYPE,
                    ID,
                    PROPERTY,
                    COMPOSITE
            };

            /** Map containing the predefined enumeration values indexed by their name. */
            private static final Map<String, FilterType> $NAME_TO_VALUE_MAP =
                    ApiEnumeration.buildNameMap($VALUES);

            /**
             * Construct an
             * <code>ApiEnumeration &lt;FilterType&gt;</code>
             * instance marked as
             * <code>FilterType#_UNKNOWN</code>. This is
             * private.
             */
            private FilterType() {
                // Uses the enum's own "_UNKNOWN" spelling, so getEnumValue() maps this instance to
                // Values._UNKNOWN.
                super(Values._UNKNOWN.name());
            }

            /**
             * Construct an
             * <code>ApiEnumeration&lt;FilterType&gt;</code>
             * instance identified by the <code>name</code> parameter.
             * This is private.
             * @param name Identifier of the enumeration value to be constructed
             */
            private FilterType(String name) {
                // Only this class can create instances; outside code obtains them through the
                // constants or valueOf.
                super(name);
            }

            /**
             * Returns a cloned <code>array</code> containing predefined
             * enumeration values.
             * @return Cloned <code>array</code> containing predefined
             * enumeration values.
             */
            public static FilterType[] values() {
                // Returns a copy so callers cannot overwrite entries of the cached array. It lists
                // only the four predefined constants: _UNKNOWN and names made by valueOf never
                // appear.
                return $VALUES.clone();
            }

            /**
             * Returns the <code>FilterType</code> instance identified by
             * <code>name</code>: the predefined value if there is one,
             * otherwise a new instance.
             * @param name Identifier of the enumeration value
             * @return Enumeration value identified by
             * the <code>name</code> parameter.
             * @throws java.lang.NullPointerException when <code>name</code> is <code>null</code>
             */
            public static FilterType valueOf(String name) {
                // A null name is rejected here with a bare NullPointerException, before the map
                // lookup, so this path never builds an instance without a name.
                if (name == null) {
                    throw new NullPointerException();
                }
                // Known names resolve to the shared constants held in the name map, so == is
                // reliable for them. readResolve also goes through this method, so a deserialized
                // TYPE, ID, PROPERTY or COMPOSITE comes back as the same shared constant and ==
                // keeps working after a serialization round trip.
                FilterType predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // Unrecognized names are kept, not rejected, and the name is preserved exactly as
                // given. Each call builds a new object, so valueOf("LIKE") == valueOf("LIKE") is
                // false. Compare such values with equals, never with ==.
                return new FilterType(name);
            }

            /**
             * Checks whether this instance is unknown. Returns <code>true</code> if
             * the current instance has been marked as
             * <code>FilterType#_UNKNOWN</code> otherwise
             * <code>false</code>. Note that one can still distinguish between
             * multiple unknown instances by using {@link #name()},
             * {@link #hashCode hashCode()} and
             * {@link #equals equals()}.
             * @return <code>true</code> if the current instance is unknown
             * otherwise <code>false</code>.
             */
            public boolean isUnknown() {
                // True both for the private no-arg instance and for any name outside Values, such
                // as one produced by valueOf("LIKE"). A switch on getEnumValue() therefore needs
                // an _UNKNOWN branch.
                return getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Returns enum value corresponding to this instance. Returns
             * <code>FilterType#_UNKNOWN</code> if no enum value
             * matches this object.
             * @return enum value corresponding to this instance
             */
            public FilterType.Values getEnumValue() {
                try {
                    // Values.valueOf is case-sensitive and throws IllegalArgumentException for any
                    // name outside Values. Example: an instance named "type" or "LIKE" yields
                    // _UNKNOWN here, while name() still returns "type" or "LIKE". The name
                    // "_UNKNOWN" itself also resolves to _UNKNOWN.
                    return Values.valueOf(name());
                } catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Specialized deserializer, interns the enumeration class.
             * @return The enum object being de-serialized
             */
            private Object readResolve() {
                // Instances should be interned
                return FilterType.valueOf(this.name());
            }
        }

        public ResourceFilter() {
            // Starts from an empty struct named after the resourceFilter definition, so
            // _getCanonicalName() equals _getCanonicalTypeName() for instances built this way.
            this(createEmptyStructValue());
        }

        protected ResourceFilter(StructValue __origStructValue) {
            // commons-lang Validate.notNull throws IllegalArgumentException on null. Only the
            // struct is stored. The typed fields start as null and are not read from it, and the
            // next _updateDataValue writes every one of the struct's fields from those typed
            // fields.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        /**
         * Gets {@link FilterType} indicating which source of filter values is used.
         * Depending on the filter type the source may be represented by:
         * {@link ResourceFilter#getResourceType()}, 
         * {@link ResourceFilter#getResourceId()},
         * {@link ResourceFilter#getPropertyFilter()},
         * {@link ResourceFilter#getCompositeFilter()}.
         * @return {@link FilterType} indicating the filter type which is the source of filter values
         */
        public FilterType getFilterType() {
            // May be null when unset. Callers reading the filter source should also handle the
            // _UNKNOWN case that valueOf can produce.
            return this.filterType;
        }

        /**
         * Sets {@link FilterType} indicating which source of filter values is used.
         * Depending on the filter type the source may be represented by:
         * {@link ResourceFilter#getResourceType()}, 
         * {@link ResourceFilter#getResourceId()},
         * {@link ResourceFilter#getPropertyFilter()},
         * {@link ResourceFilter#getCompositeFilter()}.
         * @param filterType {@link FilterType} indicating the filter type which is the source of filter values
         */
        public void setFilterType(FilterType filterType) {
            this.filterType = filterType;
        }

        public String getResourceType() {
            return this.resourceType;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public TypedID getResourceId() {
            return this.resourceId;
        }

        public void setResourceId(TypedID resourceId) {
            this.resourceId = resourceId;
        }

        public PropertyFilter getPropertyFilter() {
            return this.propertyFilter;
        }

        public void setPropertyFilter(PropertyFilter propertyFilter) {
            this.propertyFilter = propertyFilter;
        }

        public CompositeFilter getCompositeFilter() {
            return this.compositeFilter;
        }

        public void setCompositeFilter(CompositeFilter compositeFilter) {
            this.compositeFilter = compositeFilter;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.resourceFilter;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the ResourceFilter instance.
         */
        public StructValue _getDataValue() {
            // Syncs first, then returns the live backing struct, not a copy. Setter calls made
            // afterwards reach that struct only through another _getDataValue or _validate call.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Writes every field on each call, including fields that were never set. The string keys
         * are the snake_case field names of the resourceFilter StructType. toDataValue looks each
         * key up in that type, so renaming a key without changing the definition breaks the
         * conversion.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("filter_type", BindingsUtil.toDataValue(this.filterType,
                    _getType(), "filter_type"));
            this.__origStructValue.setField("resource_type", BindingsUtil.toDataValue(this.resourceType,
                    _getType(), "resource_type"));
            this.__origStructValue.setField("resource_id", BindingsUtil.toDataValue(this.resourceId,
                    _getType(), "resource_id"));
            this.__origStructValue.setField("property_filter",
                    BindingsUtil.toDataValue(this.propertyFilter, _getType(), "property_filter"));
            this.__origStructValue.setField("composite_filter",
                    BindingsUtil.toDataValue(this.compositeFilter, _getType(), "composite_filter"));
        }

        public void _validate() {
            // Goes through _getDataValue so validation sees the current typed fields rather than a
            // stale struct. Any failure is raised by StructType.validate.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both delegate to BindingsUtil so they stay consistent. Replacing
            // only one of them would break hashed collections.
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this ResourceFilter
         * instance
         *
         * @return String representation of this ResourceFilter
         * instance
         */
        @Override
        public String toString() {
            // Prints the backing struct as it stands. It does not call _updateDataValue first, so
            // setter changes made since the last _getDataValue or _validate are not part of the
            // output.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            // Tests the backing struct's name, not this class. After _newInstance or _convertTo
            // that name can belong to another type.
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.resourceFilter;
        }

        /**
         * The instance name comes from the backing struct, while _getCanonicalTypeName comes from
         * the class definition. The two differ when the struct was created for another type.
         */
        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of ResourceFilter based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of ResourceFilter
         */
        public static ResourceFilter _newInstance(StructValue structValue) {
            // Wraps the given struct without copying it and without filling the typed fields; see
            // the protected constructor.
            return new ResourceFilter(structValue);
        }

        private static StructValue createEmptyStructValue() {
            // The struct name comes from the shared definition, so both creation paths use the
            // same type name.
            return new StructValue(ResourceModelDefinitions.resourceFilter.getName());
        }
    }

    /**
     * Struct used to combine multiple filters using the specified logical operator.
     */
    final public static class CompositeFilter implements Serializable, StaticStructure {

        /**
         * Combines filters with a single operator. Each element is a ResourceFilter, which may
         * itself carry a CompositeFilter, so filters nest to any depth. Changes to the nested
         * objects are written to this struct only when _updateDataValue runs here.
         */
        private static final long serialVersionUID = 1L;
        private CompositeOperator operator;
        private List<ResourceFilter> filters;

        protected final StructValue __origStructValue;

        /**
         * Enumerates the supported composite operators.
         */
        final public static class CompositeOperator extends ApiEnumeration<CompositeOperator> {

            /**
             * Enumerates the supported composite operators.
             */
            public static enum Values {
                /**
                 * The spellings must match the constant names, because getEnumValue resolves by
                 * name.
                 */
                INTERSECT,
                UNION,
                _UNKNOWN
            }

            /**
             * Represents the
             * <code>CompositeOperator#INTERSECT</code> type.
             */
            public final static CompositeOperator INTERSECT = new
                    CompositeOperator("INTERSECT");

            /**
             * Represents the
             * <code>CompositeOperator#UNION</code> type.
             */
            public final static CompositeOperator UNION = new
                    CompositeOperator("UNION");

            /**
             * As in FilterType, the constants, $VALUES and the name map depend on textual order. A
             * new operator needs an entry in Values, a constant and an entry in $VALUES.
             */
            private static final long serialVersionUID = 1L;

            /** Array containing cached predefined enumeration values. */
            private static final CompositeOperator[] $VALUES = {
                    INTERSECT,
                    UNION
            };

            /** Map containing the predefined enumeration values indexed by their name. */
            private static final Map<String, CompositeOperator> $NAME_TO_VALUE_MAP =
                    ApiEnumeration.buildNameMap($VALUES);

            /**
             * Construct an
             * <code>ApiEnumeration &lt;CompositeOperator&gt;</code>
             * instance marked as
             * <code>CompositeOperator#_UNKNOWN</code>. This is
             * private.
             */
            private CompositeOperator() {
                // Named with the enum's _UNKNOWN spelling, so getEnumValue() maps it to _UNKNOWN.
                super(Values._UNKNOWN.name());
            }

            /**
             * Construct an
             * <code>ApiEnumeration&lt;CompositeOperator&gt;</code>
             * instance identified by the <code>name</code> parameter.
             * This is private.
             * @param name Identifier of the enumeration value to be constructed
             */
            private CompositeOperator(String name) {
                super(name);
            }

            /**
             * Returns a cloned <code>array</code> containing predefined
             * enumeration values.
             * @return Cloned <code>array</code> containing predefined
             * enumeration values.
             */
            public static CompositeOperator[] values() {
                // A copy of the two predefined operators only, so the cached array cannot be
                // altered by callers.
                return $VALUES.clone();
            }

            /**
             * Returns the <code>CompositeOperator</code> instance identified by
             * <code>name</code>: the predefined value if there is one,
             * otherwise a new instance.
             * @param name Identifier of the enumeration value
             * @return Enumeration value identified by
             * the <code>name</code> parameter.
             * @throws java.lang.NullPointerException when <code>name</code> is <code>null</code>
             */
            public static CompositeOperator valueOf(String name) {
                // Rejects null before any lookup, as the other enumerations here do.
                if (name == null) {
                    throw new NullPointerException();
                }
                CompositeOperator predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // Unrecognized operator names become new, distinct instances on each call. Compare
                // them with equals; getEnumValue reports _UNKNOWN for them.
                return new CompositeOperator(name);
            }

            /**
             * Checks whether this instance is unknown. Returns <code>true</code> if
             * the current instance has been marked as
             * <code>CompositeOperator#_UNKNOWN</code> otherwise
             * <code>false</code>. Note that one can still distinguish between
             * multiple unknown instances by using {@link #name()},
             * {@link #hashCode hashCode()} and
             * {@link #equals equals()}.
             * @return <code>true</code> if the current instance is unknown
             * otherwise <code>false</code>.
             */
            public boolean isUnknown() {
                // True for the no-arg instance and for any operator name not listed in Values.
                return getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Returns enum value corresponding to this instance. Returns
             * <code>CompositeOperator#_UNKNOWN</code> if no
             * enum value matches this object.
             * @return enum value corresponding to this instance
             */
            public CompositeOperator.Values getEnumValue() {
                try {
                    // A name outside Values, including a different letter case such as "union",
                    // maps to _UNKNOWN.
                    return Values.valueOf(name());
                } catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Specialized deserializer, interns the enumeration class.
             * @return The enum object being de-serialized
             */
            private Object readResolve() {
                // Instances should be interned
                return CompositeOperator.valueOf(this.name());
            }
        }

        public CompositeFilter() {
            this(createEmptyStructValue());
        }

        protected CompositeFilter(StructValue __origStructValue) {
            // Rejects a null struct with IllegalArgumentException. The typed fields are not filled
            // from the struct that is passed in.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public CompositeOperator getOperator() {
            return this.operator;
        }

        public void setOperator(CompositeOperator operator) {
            this.operator = operator;
        }

        /**
         * The list is stored and returned by reference, not copied. Changes made through either
         * side reach the struct at the next sync.
         */
        public List<ResourceFilter> getFilters() {
            return this.filters;
        }

        public void setFilters(List<ResourceFilter> filters) {
            this.filters = filters;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.compositeFilter;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the CompositeFilter instance.
         */
        public StructValue _getDataValue() {
            // Returns the live backing struct after syncing operator and filters into it.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Both keys must match the field names of the compositeFilter definition, because
         * toDataValue looks them up there.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("operator", BindingsUtil.toDataValue(this.operator,
                    _getType(), "operator"));
            this.__origStructValue.setField("filters", BindingsUtil.toDataValue(this.filters,
                    _getType(), "filters"));
        }

        public void _validate() {
            // Validates the freshly synced struct, so nested filters are checked in the form
            // toDataValue produced.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this CompositeFilter
         * instance
         *
         * @return String representation of this CompositeFilter
         * instance
         */
        @Override
        public String toString() {
            // Shows the backing struct without syncing first.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            // Compares the struct's name, which after _newInstance may belong to another type.
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.compositeFilter;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of CompositeFilter based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of CompositeFilter
         */
        public static CompositeFilter _newInstance(StructValue structValue) {
            // Shares the caller's struct; the typed fields stay null.
            return new CompositeFilter(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.compositeFilter.getName());
        }
    }

    /**
     * Compares one property with a single value. comparableType names which comparable* field
     * carries that value. Nothing in this class ties the two together or keeps the other
     * comparable fields null.
     */
    final public static class PropertyFilter implements Serializable, StaticStructure {

        private static final long serialVersionUID = 1L;
        private String property;
        private ComparisonOperator operator;
        private ComparableType comparableType;
        /**
         * Boxed types let each comparable field be null. With primitives, an unset field would
         * read as 0, 0.0 or false and could not be told apart from a real value.
         */
        private Long comparableLong;
        private Double comparableDouble;
        private Boolean comparableBoolean;
        private String comparableString;
        private TypedID comparableId;

        protected final StructValue __origStructValue;

        /**
         * Enumerates the supported comparison operators.
         */
        final public static class ComparisonOperator extends ApiEnumeration<ComparisonOperator> {

            /**
             * Enumerates the supported comparison operators.
             */
            public static enum Values {
                /**
                 * Each spelling must match its constant's name exactly, because getEnumValue
                 * resolves by name.
                 */
                EQUAL,
                NOT_EQUAL,
                GREATER,
                GREATER_OR_EQUAL,
                LESS,
                LESS_OR_EQUAL,
                STARTS_WITH,
                ENDS_WITH,
                CONTAINS,
                _UNKNOWN
            }

            /**
             * Represents the
             * <code>ComparisonOperator#EQUAL</code> type.
             */
            public final static ComparisonOperator EQUAL = new
                    ComparisonOperator("EQUAL");

            /**
             * Represents the
             * <code>ComparisonOperator#NOT_EQUAL</code> type.
             */
            public final static ComparisonOperator NOT_EQUAL = new
                    ComparisonOperator("NOT_EQUAL");

            /**
             * Represents the
             * <code>ComparisonOperator#GREATER</code> type.
             */
            public final static ComparisonOperator GREATER = new
                    ComparisonOperator("GREATER");

            /**
             * Represents the
             * <code>ComparisonOperator#GREATER_OR_EQUAL</code>
             * type.
             */
            public final static ComparisonOperator GREATER_OR_EQUAL = new
                    ComparisonOperator("GREATER_OR_EQUAL");

            /**
             * Represents the
             * <code>ComparisonOperator#LESS</code> type.
             */
            public final static ComparisonOperator LESS = new
                    ComparisonOperator("LESS");

            /**
             * Represents the
             * <code>ComparisonOperator#LESS_OR_EQUAL</code>
             * type.
             */
            public final static ComparisonOperator LESS_OR_EQUAL = new
                    ComparisonOperator("LESS_OR_EQUAL");

            /**
             * Represents the
             * <code>ComparisonOperator#STARTS_WITH</code> type.
             */
            public final static ComparisonOperator STARTS_WITH = new
                    ComparisonOperator("STARTS_WITH");

            /**
             * Represents the
             * <code>ComparisonOperator#ENDS_WITH</code> type.
             */
            public final static ComparisonOperator ENDS_WITH = new
                    ComparisonOperator("ENDS_WITH");

            /**
             * Represents the
             * <code>ComparisonOperator#CONTAINS</code> type.
             */
            public final static ComparisonOperator CONTAINS = new
                    ComparisonOperator("CONTAINS");

            /**
             * Constants, $VALUES and the name map depend on textual order. A new operator needs an
             * entry in Values, a constant and an entry in $VALUES, or valueOf treats its name as
             * unknown.
             */
            private static final long serialVersionUID = 1L;

            /** Array containing cached predefined enumeration values. */
            private static final ComparisonOperator[] $VALUES = {
                    EQUAL,
                    NOT_EQUAL,
                    GREATER,
                    GREATER_OR_EQUAL,
                    LESS,
                    LESS_OR_EQUAL,
                    STARTS_WITH,
                    ENDS_WITH,
                    CONTAINS
            };

            /** Map containing the predefined enumeration values indexed by their name. */
            private static final Map<String, ComparisonOperator> $NAME_TO_VALUE_MAP =
                    ApiEnumeration.buildNameMap($VALUES);

            /**
             * Construct an
             * <code>ApiEnumeration &lt;ComparisonOperator&gt;</code>
             * instance marked as
             * <code>ComparisonOperator#_UNKNOWN</code>. This is
             * private.
             */
            private ComparisonOperator() {
                // Uses the _UNKNOWN spelling so getEnumValue() reports _UNKNOWN.
                super(Values._UNKNOWN.name());
            }

            /**
             * Construct an
             * <code>ApiEnumeration&lt;ComparisonOperator&gt;</code>
             * instance identified by the <code>name</code> parameter.
             * This is private.
             * 
             * @param name
             *            Identifier of the enumeration value to be constructed
             */
            private ComparisonOperator(String name) {
                super(name);
            }

            /**
             * Returns a cloned <code>array</code> containing predefined enumeration
             * values.
             * 
             * @return Cloned <code>array</code> containing predefined enumeration
             *         values.
             */
            public static ComparisonOperator[] values() {
                // Returns a copy of the nine predefined operators; _UNKNOWN is never included.
                return $VALUES.clone();
            }

            /**
             * Returns the <code>ComparisonOperator</code> instance identified by
             * <code>name</code>: the predefined value if there is one,
             * otherwise a new instance.
             * 
             * @param name
             *            Identifier of the enumeration value
             * @return Enumeration value identified by the
             *         <code>name</code> parameter.
             * @throws java.lang.NullPointerException
             *             when <code>name</code> is <code>null</code>
             */
            public static ComparisonOperator valueOf(String name) {
                // Null is rejected before the lookup.
                if (name == null) {
                    throw new NullPointerException();
                }
                ComparisonOperator predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // Unknown operator names yield a new instance on each call, so compare them with
                // equals, not ==.
                return new ComparisonOperator(name);
            }

            /**
             * Checks whether this instance is unknown. Returns <code>true</code> if
             * the current instance has been marked as
             * <code>ComparisonOperator#_UNKNOWN</code>
             * otherwise <code>false</code>. Note that one can still distinguish
             * between multiple unknown instances by using {@link #name()},
             * {@link #hashCode hashCode()} and {@link #equals equals()}.
             * 
             * @return <code>true</code> if the current instance is unknown
             *         otherwise <code>false</code>.
             */
            public boolean isUnknown() {
                // True for the no-arg instance and for every operator name outside Values.
                return getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Returns enum value corresponding to this instance. Returns
             * <code>ComparisonOperator#_UNKNOWN</code> if no
             * enum value matches this object.
             * 
             * @return enum value corresponding to this instance
             */
            public ComparisonOperator.Values getEnumValue() {
                try {
                    // Case-sensitive. "equal" or any name not in Values maps to _UNKNOWN, while
                    // name() keeps the original spelling.
                    return Values.valueOf(name());
                } catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Specialized deserializer, interns the enumeration class.
             * 
             * @return The enum object being de-serialized
             */
            private Object readResolve() {
                // Instances should be interned
                return ComparisonOperator.valueOf(this.name());
            }
        }

        /**
         * Enumerates the supported comparable types.
         */
        final public static class ComparableType extends ApiEnumeration<ComparableType> {

            /**
             * Enumerates the supported comparable types.
             */
            public static enum Values {
                /**
                 * ID pairs with comparableId, and the other four pair with the comparable field of
                 * the same name. The spellings must match the constants below.
                 */
                LONG,
                DOUBLE,
                BOOLEAN,
                STRING,
                ID,
                _UNKNOWN
            }

            /**
             * Represents the <code>ComparableType#LONG</code>
             * type.
             */
            public final static ComparableType LONG = new
                    ComparableType("LONG");

            /**
             * Represents the <code>ComparableType#DOUBLE</code>
             * type.
             */
            public final static ComparableType DOUBLE = new
                    ComparableType("DOUBLE");

            /**
             * Represents the <code>ComparableType#BOOLEAN</code>
             * type.
             */
            public final static ComparableType BOOLEAN = new
                    ComparableType("BOOLEAN");

            /**
             * Represents the <code>ComparableType#STRING</code>
             * type.
             */
            public final static ComparableType STRING = new
                    ComparableType("STRING");

            /**
             * Represents the <code>ComparableType#ID</code>
             * type.
             */
            public final static ComparableType ID = new
                    ComparableType("ID");

            /**
             * Constants, $VALUES and the name map depend on textual order. A new comparable type
             * needs an entry in Values, a constant and an entry in $VALUES.
             */
            private static final long serialVersionUID = 1L;

            /** Array containing cached predefined enumeration values. */
            private static final ComparableType[] $VALUES = {
                    LONG,
                    DOUBLE,
                    BOOLEAN,
                    STRING,
                    ID
            };

            /** Map containing the predefined enumeration values indexed by their name. */
            private static final Map<String, ComparableType> $NAME_TO_VALUE_MAP =
                    ApiEnumeration.buildNameMap($VALUES);

            /**
             * Construct an <code>ApiEnumeration &lt;ComparableType&gt;</code>
             * instance marked as
             * <code>ComparableType#_UNKNOWN</code>. This is private.
             */
            private ComparableType() {
                // Named with the _UNKNOWN spelling so getEnumValue() maps it to _UNKNOWN.
                super(Values._UNKNOWN.name());
            }

            /**
             * Construct an <code>ApiEnumeration&lt;ComparableType&gt;</code>
             * instance identified by the <code>name</code> parameter.
             * This is private.
             * @param name Identifier of the enumeration value to be constructed
             */
            private ComparableType(String name) {
                super(name);
            }

            /**
             * Returns a cloned <code>array</code> containing predefined
             * enumeration values.
             * @return Cloned <code>array</code> containing predefined
             * enumeration values.
             */
            public static ComparableType[] values() {
                // A copy of the five predefined types only.
                return $VALUES.clone();
            }

            /**
             * Returns the <code>ComparableType</code> instance identified by
             * <code>name</code>: the predefined value if there is one,
             * otherwise a new instance.
             * @param name Identifier of the enumeration value
             * @return Enumeration value identified by
             * the <code>name</code> parameter.
             * @throws java.lang.NullPointerException when <code>name</code> is <code>null</code>
             */
            public static ComparableType valueOf(String name) {
                // Null is rejected before the lookup.
                if (name == null) {
                    throw new NullPointerException();
                }
                ComparableType predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // Unrecognized type names become distinct instances on each call. Compare them
                // with equals.
                return new ComparableType(name);
            }

            /**
             * Checks whether this instance is unknown. Returns <code>true</code> if
             * the current instance has been marked as
             * <code>ComparableType#_UNKNOWN</code> otherwise
             * <code>false</code>. Note that one can still distinguish between
             * multiple unknown instances by using {@link #name()},
             * {@link #hashCode hashCode()} and
             * {@link #equals equals()}.
             * @return <code>true</code> if the current instance is unknown
             * otherwise <code>false</code>.
             */
            public boolean isUnknown() {
                // True for the no-arg instance and for names outside Values.
                return getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Returns enum value corresponding to this instance. Returns
             * <code>ComparableType#_UNKNOWN</code> if no enum
             * value matches this object.
             * @return enum value corresponding to this instance
             */
            public ComparableType.Values getEnumValue() {
                try {
                    // A name outside Values, in any letter case other than the listed one, maps to
                    // _UNKNOWN.
                    return Values.valueOf(name());
                } catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Specialized deserializer, interns the enumeration class.
             * @return The enum object being de-serialized
             */
            private Object readResolve() {
                // Instances should be interned
                return ComparableType.valueOf(this.name());
            }
        }

        public PropertyFilter() {
            this(createEmptyStructValue());
        }

        protected PropertyFilter(StructValue __origStructValue) {
            // Rejects a null struct. None of the eight typed fields is read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public String getProperty() {
            return this.property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public ComparisonOperator getOperator() {
            return this.operator;
        }

        public void setOperator(ComparisonOperator operator) {
            this.operator = operator;
        }

        public ComparableType getComparableType() {
            return this.comparableType;
        }

        public void setComparableType(ComparableType comparableType) {
            this.comparableType = comparableType;
        }

        public Long getComparableLong() {
            return this.comparableLong;
        }

        public void setComparableLong(Long comparableLong) {
            this.comparableLong = comparableLong;
        }

        public Double getComparableDouble() {
            return this.comparableDouble;
        }

        public void setComparableDouble(Double comparableDouble) {
            this.comparableDouble = comparableDouble;
        }

        public Boolean getComparableBoolean() {
            return this.comparableBoolean;
        }

        public void setComparableBoolean(Boolean comparableBoolean) {
            this.comparableBoolean = comparableBoolean;
        }

        public String getComparableString() {
            return this.comparableString;
        }

        public void setComparableString(String comparableString) {
            this.comparableString = comparableString;
        }

        public TypedID getComparableId() {
            return this.comparableId;
        }

        public void setComparableId(TypedID comparableId) {
            this.comparableId = comparableId;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.propertyFilter;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the PropertyFilter instance.
         */
        public StructValue _getDataValue() {
            // Syncs all eight fields, then returns the live struct, not a copy.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Every comparable field is written on each call, whether or not it matches
         * comparableType. The keys must match the propertyFilter definition.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("property", BindingsUtil.toDataValue(this.property,
                    _getType(), "property"));
            this.__origStructValue.setField("operator", BindingsUtil.toDataValue(this.operator,
                    _getType(), "operator"));
            this.__origStructValue.setField("comparable_type", BindingsUtil.toDataValue(this.comparableType,
                    _getType(), "comparable_type"));
            this.__origStructValue.setField("comparable_long", BindingsUtil.toDataValue(this.comparableLong,
                    _getType(), "comparable_long"));
            this.__origStructValue.setField("comparable_double", BindingsUtil.toDataValue(this.comparableDouble,
                    _getType(), "comparable_double"));
            this.__origStructValue.setField("comparable_boolean", BindingsUtil.toDataValue(this.comparableBoolean,
                    _getType(), "comparable_boolean"));
            this.__origStructValue.setField("comparable_string", BindingsUtil.toDataValue(this.comparableString,
                    _getType(), "comparable_string"));
            this.__origStructValue.setField("comparable_id", BindingsUtil.toDataValue(this.comparableId,
                    _getType(), "comparable_id"));
        }

        public void _validate() {
            // Validation runs against the synced struct. Whether the comparable field matches
            // comparableType is not checked in this class.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this PropertyFilter
         * instance
         *
         * @return String representation of this PropertyFilter
         * instance
         */
        @Override
        public String toString() {
            // Prints the backing struct without syncing it first.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            // Tests the struct's name rather than this class.
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.propertyFilter;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of PropertyFilter based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of PropertyFilter
         */
        public static PropertyFilter _newInstance(StructValue structValue) {
            // Shares the given struct; the typed fields stay null.
            return new PropertyFilter(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.propertyFilter.getName());
        }
    }

    /**
     * Combines the type and the id values so that a resource can be uniquely
     * identified.
     */
    final public static class TypedID implements Serializable, StaticStructure {

        /**
         * A type and id pair. It is referenced from ResourceFilter.resourceId,
         * PropertyFilter.comparableId and ResourceItem.resourceId, and serialVersionUID must stay
         * fixed for serialized forms to remain readable.
         */
        private static final long serialVersionUID = 1L;
        private String type;
        private String id;

        protected final StructValue __origStructValue;

        public TypedID() {
            this(createEmptyStructValue());
        }

        protected TypedID(StructValue __origStructValue) {
            // Rejects a null struct. type and id are not read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.typedID;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the TypedID instance.
         */
        public StructValue _getDataValue() {
            // Syncs type and id, then returns the live backing struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Both keys must match the typedID definition's field names.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("type", BindingsUtil.toDataValue(this.type,
                    _getType(), "type"));
            this.__origStructValue.setField("id", BindingsUtil.toDataValue(this.id,
                    _getType(), "id"));
        }

        public void _validate() {
            // Validates the freshly synced struct.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this TypedID
         * instance
         *
         * @return String representation of this TypedID
         * instance
         */
        @Override
        public String toString() {
            // Prints the backing struct as last synced.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            // Compares the struct's name, not this class.
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.typedID;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of TypedID based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of TypedID
         */
        public static TypedID _newInstance(StructValue structValue) {
            // Shares the given struct without extracting type or id.
            return new TypedID(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.typedID.getName());
        }
    }

    /**
     * Specifies sorting criteria based on a property. 
     */
    final public static class SortSpec implements Serializable, StaticStructure {

        /**
         * One sort criterion. QuerySpec holds a list of these, and sortDirection may be null or an
         * unknown name.
         */
        private static final long serialVersionUID = 1L;
        private String property;
        private SortDirection sortDirection;

        protected final StructValue __origStructValue;

        /**
         * Enumerates the supported sort directions.
         */
        final public static class SortDirection extends ApiEnumeration<SortDirection> {

            /**
             * Enumerates the supported sort directions.
             */
            public static enum Values {
                ASCENDING,
                DESCENDING,
                _UNKNOWN
            }

            /**
             * Represents the
             * <code>SortDirection#ASCENDING</code> type.
             */
            public final static SortDirection ASCENDING = new
                    SortDirection("ASCENDING");

            /**
             * Represents the
             * <code>SortDirection#DESCENDING</code> type.
             */
            public final static SortDirection DESCENDING = new
                    SortDirection("DESCENDING");

            /**
             * Constants, $VALUES and the name map depend on textual order. A new direction needs
             * an entry in Values, a constant and an entry in $VALUES.
             */
            private static final long serialVersionUID = 1L;

            /** Array containing cached predefined enumeration values. */
            private static final SortDirection[] $VALUES = {
                    ASCENDING,
                    DESCENDING
            };

            /** Map containing the predefined enumeration values indexed by their name. */
            private static final Map<String, SortDirection> $NAME_TO_VALUE_MAP =
                    ApiEnumeration.buildNameMap($VALUES);

            /**
             * Construct an
             * <code>ApiEnumeration &lt;SortDirection&gt;</code>
             * instance marked as
             * <code>SortDirection#_UNKNOWN</code>. This is
             * private.
             */
            private SortDirection() {
                super(Values._UNKNOWN.name());
            }

            /**
             * Construct an
             * <code>ApiEnumeration&lt;SortDirection&gt;</code>
             * instance identified by the <code>name</code> parameter.
             * This is private.
             * @param name Identifier of the enumeration value to be constructed
             */
            private SortDirection(String name) {
                super(name);
            }

            /**
             * Returns a cloned <code>array</code> containing predefined
             * enumeration values.
             * @return Cloned <code>array</code> containing predefined
             * enumeration values.
             */
            public static SortDirection[] values() {
                // A copy of the two predefined directions.
                return $VALUES.clone();
            }

            /**
             * Returns the <code>SortDirection</code> instance identified by
             * <code>name</code>: the predefined value if there is one,
             * otherwise a new instance.
             * @param name Identifier of the enumeration value
             * @return Enumeration value identified by
             * the <code>name</code> parameter.
             * @throws java.lang.NullPointerException when <code>name</code> is <code>null</code>
             */
            public static SortDirection valueOf(String name) {
                // Null is rejected before the lookup.
                if (name == null) {
                    throw new NullPointerException();
                }
                SortDirection predefined = $NAME_TO_VALUE_MAP.get(name);
                if (predefined != null) {
                    return predefined;
                }
                // Unrecognized directions become new instances on each call. Compare them with
                // equals, not ==.
                return new SortDirection(name);
            }

            /**
             * Checks whether this instance is unknown. Returns <code>true</code> if
             * the current instance has been marked as
             * <code>SortDirection#_UNKNOWN</code> otherwise
             * <code>false</code>. Note that one can still distinguish between
             * multiple unknown instances by using {@link #name()},
             * {@link #hashCode hashCode()} and
             * {@link #equals equals()}.
             * @return <code>true</code> if the current instance is unknown
             * otherwise <code>false</code>.
             */
            public boolean isUnknown() {
                // True for the no-arg instance and for unrecognized names.
                return getEnumValue() == Values._UNKNOWN;
            }

            /**
             * Returns enum value corresponding to this instance. Returns
             * <code>SortDirection#_UNKNOWN</code> if no enum
             * value matches this object.
             * @return enum value corresponding to this instance
             */
            public SortDirection.Values getEnumValue() {
                try {
                    // "ascending" or any name outside Values maps to _UNKNOWN, while name() keeps
                    // the given text.
                    return Values.valueOf(name());
                } catch (IllegalArgumentException ex) {
                    return Values._UNKNOWN;
                }
            }

            /**
             * Specialized deserializer, interns the enumeration class.
             * @return The enum object being de-serialized
             */
            private Object readResolve() {
                // Instances should be interned
                return SortDirection.valueOf(this.name());
            }
        }

        public SortSpec() {
            this(createEmptyStructValue());
        }

        protected SortSpec(StructValue __origStructValue) {
            // Rejects a null struct. property and sortDirection are not read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public String getProperty() {
            return this.property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public SortDirection getSortDirection() {
            return this.sortDirection;
        }

        public void setSortDirection(SortDirection sortDirection) {
            this.sortDirection = sortDirection;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.sortSpec;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the SortSpec instance.
         */
        public StructValue _getDataValue() {
            // Syncs, then returns the live backing struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Both keys must match the sortSpec definition.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("property", BindingsUtil.toDataValue(this.property,
                    _getType(), "property"));
            this.__origStructValue.setField("sort_direction", BindingsUtil.toDataValue(this.sortDirection,
                    _getType(), "sort_direction"));
        }

        public void _validate() {
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this SortSpec
         * instance
         *
         * @return String representation of this SortSpec
         * instance
         */
        @Override
        public String toString() {
            // Prints the struct without syncing it first.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.sortSpec;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of SortSpec based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of SortSpec
         */
        public static SortSpec _newInstance(StructValue structValue) {
            return new SortSpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.sortSpec.getName());
        }
    }

    /**
     * <p>
     * Defines a query for searching resources.
     * </p>
     * <p>
     * A client may want to retrieve a subset of the full result set by specifying an {@link QuerySpec#getOffset()} and {@link QuerySpec#getLimit()}.
     * </p>
     */
    final public static class QuerySpec implements Serializable, StaticStructure {

        /**
         * All members are nullable: the boxed Long and Boolean let null stand for unset, which is
         * distinct from 0 or false. The lists are stored by reference.
         */
        private static final long serialVersionUID = 1L;
        private ResourceFilter resourceFilter;
        /**
         * Set and returned by reference. Later changes to the list reach the struct at the next
         * sync.
         */
        private List<String> propertySpec;
        private List<SortSpec> sortCriteria;
        /**
         * Boxed, so null is distinct from an explicit offset or limit of 0.
         */
        private Long offset;
        private Long limit;
        /**
         * Boolean rather than boolean, so null is distinct from false.
         */
        private Boolean computeTotalItemCount;

        protected final StructValue __origStructValue;

        public QuerySpec() {
            this(createEmptyStructValue());
        }

        protected QuerySpec(StructValue __origStructValue) {
            // Rejects a null struct. None of the six fields is read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public ResourceFilter getResourceFilter() {
            return this.resourceFilter;
        }

        public void setResourceFilter(ResourceFilter resourceFilter) {
            this.resourceFilter = resourceFilter;
        }

        public List<String> getPropertySpec() {
            return this.propertySpec;
        }

        public void setPropertySpec(List<String> propertySpec) {
            this.propertySpec = propertySpec;
        }

        public List<SortSpec> getSortCriteria() {
            return this.sortCriteria;
        }

        public void setSortCriteria(List<SortSpec> sortCriteria) {
            this.sortCriteria = sortCriteria;
        }

        public Long getOffset() {
            return this.offset;
        }

        public void setOffset(Long offset) {
            this.offset = offset;
        }

        public Long getLimit() {
            return this.limit;
        }

        public void setLimit(Long limit) {
            this.limit = limit;
        }

        public Boolean getComputeTotalItemCount() {
            return this.computeTotalItemCount;
        }

        public void setComputeTotalItemCount(Boolean computeTotalItemCount) {
            this.computeTotalItemCount = computeTotalItemCount;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.querySpec;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the QuerySpec instance.
         */
        public StructValue _getDataValue() {
            // Syncs all six fields, including the nested filter and sort lists, then returns the
            // live struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Keys must match the querySpec definition. Fields left null are still written on every
         * call.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("resource_filter", BindingsUtil.toDataValue(this.resourceFilter,
                    _getType(), "resource_filter"));
            this.__origStructValue.setField("property_spec", BindingsUtil.toDataValue(this.propertySpec,
                    _getType(), "property_spec"));
            this.__origStructValue.setField("sort_criteria", BindingsUtil.toDataValue(this.sortCriteria,
                    _getType(), "sort_criteria"));
            this.__origStructValue.setField("offset", BindingsUtil.toDataValue(this.offset,
                    _getType(), "offset"));
            this.__origStructValue.setField("limit", BindingsUtil.toDataValue(this.limit,
                    _getType(), "limit"));
            this.__origStructValue.setField("compute_total_item_count", BindingsUtil.toDataValue(this.computeTotalItemCount,
                    _getType(), "compute_total_item_count"));
        }

        public void _validate() {
            // Validates the struct as just synced.
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this QuerySpec
         * instance
         *
         * @return String representation of this QuerySpec
         * instance
         */
        @Override
        public String toString() {
            // Prints the backing struct without syncing it first.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.querySpec;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of QuerySpec based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of QuerySpec
         */
        public static QuerySpec _newInstance(StructValue structValue) {
            return new QuerySpec(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.querySpec.getName());
        }
    }

    /**
     * Encapsulates a particular representation of the data that client is interested in.
     */
    final public static class ResultSet implements Serializable, StaticStructure {

        /**
         * totalItemCount is a Long, so it can exceed the int range that items.size() can report.
         * Both members may be null.
         */
        private static final long serialVersionUID = 1L;
        private List<ResourceItem> items;
        private Long totalItemCount;

        protected final StructValue __origStructValue;

        public ResultSet() {
            this(createEmptyStructValue());
        }

        protected ResultSet(StructValue __origStructValue) {
            // Rejects a null struct. items and totalItemCount are not read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public List<ResourceItem> getItems() {
            return this.items;
        }

        public void setItems(List<ResourceItem> items) {
            this.items = items;
        }

        public Long getTotalItemCount() {
            return this.totalItemCount;
        }

        public void setTotalItemCount(Long totalItemCount) {
            this.totalItemCount = totalItemCount;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.resultSet;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the ResultSet instance.
         */
        public StructValue _getDataValue() {
            // Syncs both fields, then returns the live struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Keys must match the resultSet definition.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("items", BindingsUtil.toDataValue(this.items,
                    _getType(), "items"));
            this.__origStructValue.setField("total_item_count", BindingsUtil.toDataValue(this.totalItemCount,
                    _getType(), "total_item_count"));
        }

        public void _validate() {
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this ResultSet
         * instance
         *
         * @return String representation of this ResultSet
         * instance
         */
        @Override
        public String toString() {
            // Prints the struct as last synced.
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.resultSet;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of ResultSet based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of ResultSet
         */
        public static ResultSet _newInstance(StructValue structValue) {
            return new ResultSet(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.resultSet.getName());
        }
    }

    /**
     * The representation for the resource header and data.
     */
    final public static class ResourceItem implements Serializable, StaticStructure {

        /**
         * One result row: a resource id and its property values. The list is held by reference.
         */
        private static final long serialVersionUID = 1L;
        private TypedID resourceId;
        private List<PropertyValue> propertyValues;

        protected final StructValue __origStructValue;

        public ResourceItem() {
            this(createEmptyStructValue());
        }

        protected ResourceItem(StructValue __origStructValue) {
            // Rejects a null struct. The typed fields are not read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public TypedID getResourceId() {
            return this.resourceId;
        }

        public void setResourceId(TypedID resourceId) {
            this.resourceId = resourceId;
        }

        public List<PropertyValue> getPropertyValues() {
            return this.propertyValues;
        }

        public void setPropertyValues(List<PropertyValue> propertyValues) {
            this.propertyValues = propertyValues;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.resourceItem;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the ResourceItem instance.
         */
        public StructValue _getDataValue() {
            // Syncs both fields, then returns the live struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Keys must match the resourceItem definition.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("resource_id", BindingsUtil.toDataValue(this.resourceId,
                    _getType(), "resource_id"));
            this.__origStructValue.setField("property_values", BindingsUtil.toDataValue(this.propertyValues,
                    _getType(), "property_values"));
        }

        public void _validate() {
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this ResourceItem
         * instance
         *
         * @return String representation of this ResourceItem
         * instance
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.resourceItem;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of ResourceItem based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of ResourceItem
         */
        public static ResourceItem _newInstance(StructValue structValue) {
            return new ResourceItem(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.resourceItem.getName());
        }
    }

    /**
     * A property (header) and its associated value.
     */
    final public static class PropertyValue implements Serializable, StaticStructure {

        /**
         * value is an untyped DataValue, so readers must inspect its concrete type before using
         * it.
         */
        private static final long serialVersionUID = 1L;
        private String property;
        private DataValue value;

        protected final StructValue __origStructValue;

        public PropertyValue() {
            this(createEmptyStructValue());
        }

        protected PropertyValue(StructValue __origStructValue) {
            // Rejects a null struct. property and value are not read from it.
            Validate.notNull(__origStructValue);
            this.__origStructValue = __origStructValue;
        }

        public String getProperty() {
            return this.property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public DataValue getValue() {
            return this.value;
        }

        public void setValue(DataValue value) {
            this.value = value;
        }

        public StructType _getType() {
            return ResourceModelDefinitions.propertyValue;
        }

        /**
         * @return DataValue instance containing explicitly set fields for the PropertyValue instance.
         */
        public StructValue _getDataValue() {
            // Syncs both fields, then returns the live struct.
            _updateDataValue();
            return this.__origStructValue;
        }

        /**
         * Keys must match the propertyValue definition. value goes through toDataValue like any
         * other field.
         */
        protected void _updateDataValue() {
            this.__origStructValue.setField("property", BindingsUtil.toDataValue(this.property,
                    _getType(), "property"));
            this.__origStructValue.setField("value", BindingsUtil.toDataValue(this.value,
                    _getType(), "value"));
        }

        public void _validate() {
            _getType().validate(_getDataValue());
        }

        @Override
        public boolean equals(Object obj) {
            return BindingsUtil.areEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return BindingsUtil.computeHashCode(this);
        }

        /**
         * Return the string representation of this PropertyValue
         * instance
         *
         * @return String representation of this PropertyValue
         * instance
         */
        @Override
        public String toString() {
            return BindingsUtil.convertToString(this, this.__origStructValue);
        }

        /**
         * Checks whether the original struct value was originally created
         * for the actual type given by the <code>identifier</code> parameter.
         *
         * @param identifier if the origin struct value is of this
         * type name then the value <code>true</code> will be
         * returned
         * @return boolean
         */
        public boolean _hasTypeNameOf(Class<? extends Structure> identifier) {
            return BindingsUtil.hasTypeNameOf(this.__origStructValue, identifier);
        }

        /**
         * Convert this object instance to the desired class representation.
         *
         * @param clazz This shall be a class which implements a view of
         * the original struct.
         * @return Instance of the target type utilizing the same backing
         * struct value.
         */
        public <T extends Structure> T _convertTo(Class<T> clazz) {
            return BindingsUtil.convertTo(this, clazz);
        }

        public static StructType _getClassType() {
            return ResourceModelDefinitions.propertyValue;
        }

        public String _getCanonicalName() {
            return this.__origStructValue.getName();
        }

        public static String _getCanonicalTypeName() {
            return _getClassType().getName();
        }

        /**
         * Create a new instance of PropertyValue based on the
         * backing struct value.
         *
         * @param structValue the backing struct value to create the instance
         * with
         * @return a new instance of PropertyValue
         */
        public static PropertyValue _newInstance(StructValue structValue) {
            return new PropertyValue(structValue);
        }

        private static StructValue createEmptyStructValue() {
            return new StructValue(ResourceModelDefinitions.propertyValue.getName());
        }
    }
}

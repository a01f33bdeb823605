package com.vmware.cis.data;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * <p>
 * The <code>SortCriterion</code> structure represents criterion for sorting the
 * result.
 * </p>
 */
public final class SortCriterion implements Serializable, StaticStructure {

    /**
     * This class is Serializable; changing this number makes previously serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The direction in which items are sorted.
     */
    public static final class SortDirection extends ApiEnumeration<SortDirection> {

        /**
         * The enumeration of possible values for this enumerated type.
         */
        public static enum Values {

            /**
             * The constant value for {@link SortDirection#ASCENDING}
             */
            ASCENDING,

            /**
             * The constant value for {@link SortDirection#DESCENDING}
             */
            DESCENDING,
            /**
             * The unknown value. This value is used when the {@link SortDirection} 
             * values provided by the server are not known to the client.
             */
            _UNKNOWN,
        };

        /**
         * Sort in ascending order.
         */
        public static final SortDirection ASCENDING = new SortDirection("ASCENDING");

        /**
         * Sort in descending order.
         */
        public static final SortDirection DESCENDING = new SortDirection("DESCENDING");

        
        /**
         * ASCENDING and DESCENDING must stay declared above $VALUES. Static initializers run in
         * text order, so reading either constant earlier would put a null into the array and the
         * name map.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The array of all the values defined for
         * <code>SortCriterion.SortDirection</code>.
         */
        private static final SortDirection[] $VALUES = {
            ASCENDING,
            DESCENDING,
        };

        /**
         * Map from constant names to the value instances.
         */
        private static final Map<String, SortDirection> $NAME_TO_VALUE_MAP =
                                             ApiEnumeration.buildNameMap(SortDirection.$VALUES);

        /**
         * Constructor for creating the <code>_UNKNOWN</code> instance of
         * <code>SortCriterion.SortDirection</code>
         */
        private SortDirection() {
            // The instance is named "_UNKNOWN", so getEnumValue maps it to Values._UNKNOWN.
            super(Values._UNKNOWN.name());
        }

        /**
         * Constructor for a named instance.
         *
         * @param name Name of the variant of value to create
         */
        private SortDirection(String name) {
            super(name);
        }

        /**
         * Returns the array of all the values defined for
         * <code>SortCriterion.SortDirection</code>.
         *
         * @return the array of all the values defined for
         *     <code>SortCriterion.SortDirection</code>.
         */
        public static SortDirection[] values() {
            // A clone is returned so that callers cannot alter the shared array, which excludes
            // any unknown values.
            return $VALUES.clone();
        }

        /**
         * Return the <code>SortCriterion.SortDirection</code> instance with the
         * specified name. For a name that is not one of the defined constants a
         * new instance with that name is returned.
         *
         * @param name string representing the name of the enumerated constant to
         * be returned.
         *
         * @return the <code>SortCriterion.SortDirection</code> with the
         *     specified name
         *
         * @throws NullPointerException if the name is {@code null}
         */
        public static SortDirection valueOf(String name) {
            // This is effectively Enum.valueOf but it does not throw an exception
            // for unknown SortDirection
            if (name == null) {
                // Null is rejected before the map lookup, so the documented exception does not
                // depend on how the map treats null keys.
                throw new NullPointerException();
            }
            // A known name returns the shared constant, so == holds for ASCENDING and DESCENDING.
            SortDirection predefined = $NAME_TO_VALUE_MAP.get(name);
            // An unknown name gets a new instance on every call; two calls with "SIDEWAYS" give
            // two different objects.
            if (predefined != null) {
                return predefined;
            }
            // return unknown value
            return new SortDirection(name);
        }

        /**
         * Return {@code true} when the <code>SortDirection</code> instance is
         * an unknown enumerated value with the enumeration, otherwise
         * {@code false}.
         *
         * @return {@code true} when the <code>SortDirection</code> instance is
         *     an unknown enumerated value with the enumeration, otherwise
         *     {@code false}.
         */
        public boolean isUnknown() {
            // The check is true for any undefined name, such as "SIDEWAYS". It is also true for a
            // name that is literally "_UNKNOWN".
            return getEnumValue() == Values._UNKNOWN;
        }

        /**
         * Return the {@link Values} value of this enum variant.
         *
         * @return the {@link Values} enum value for this enum variant.
         */
        public Values getEnumValue() {
            try {
                // Enum.valueOf matches names exactly, so "ascending" in lower case counts as
                // unknown.
                return Values.valueOf(name());
            } catch (IllegalArgumentException ex) {
                // An undefined name maps to _UNKNOWN instead of throwing, so values received from
                // the server that this client does not know still load.
                return Values._UNKNOWN;
            }
        }

        /**
         * Resolve and replace this instance with the predefined instance of the
         * same name, if there is one.
         */
        private Object readResolve() {
            // On deserialization a known name is swapped back to its shared constant, so identity
            // comparison keeps working; an unknown name gets a fresh instance.
            return valueOf(name());
        }
    }

    private String property;
    /**
     * This may hold an unknown direction; check isUnknown before relying on getEnumValue.
     */
    private SortDirection sortDirection;

    /**
     * This holds the caller's StructValue by reference, not a copy, and is written to by
     * _updateDataValue.
     */
    protected final StructValue __origStructValue;

    /**
     * Initialize the typed structure with empty <code>StructValue</code>.
     *
     */
    public SortCriterion() {
        // Only the type name is set; property and sortDirection stay null until a setter is
        // called.
        this(createEmptyStructValue());
    }

    /**
     * Initialize the typed structure from a <code>StructValue</code>. It does not
     * make a copy of the StructValue, instead it will hold a reference to the
     * StructValue.
     *
     * @param structValue a <code>StructValue</code> representing the
     *      <code>SortCriterion</code>
     */
    protected SortCriterion(StructValue structValue) {
        super();
        Validate.notNull(structValue);
        // The constructor does not read fields out of structValue; property and sortDirection
        // start null.
        __origStructValue = structValue;
    }

    /**
     * Get the name of the field over which the items should be sorted.
     *
     * @return the field value.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Set the name of the field over which the items should be sorted.
     *
     *
     * @param property the field value.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Get the direction indicating how items should be sorted.
     *
     * @return the field value.
     */
    public SortDirection getSortDirection() {
        return sortDirection;
    }

    /**
     * Set the direction indicating how items should be sorted.
     *
     *
     * @param sortDirection the field value.
     */
    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Return the type of the structure.
     *
     * @return {@link StructType} representing the binding type of the structure.
     */
    public StructType _getType() {
        return StructDefinitions.sortCriterion;
    }

    /**
     * Return the runtime value of the structure. The returned
     * <code>StructValue</code> will be the original
     * <code>StructValue</code> which was passed to the constructor of this
     * instance or an equivalent one, if no <code>StructValue</code> was
     * passed to the constructor.
     *
     * @return StructValue representing the runtime value of the
     *     <code>SortCriterion</code>.
     */
    public StructValue _getDataValue() {
        // Despite its name, this getter first overwrites the struct's fields with the current Java
        // field values, including nulls.
        _updateDataValue();
        return __origStructValue;
    }

    /**
     * Update the original <code>StructValue</code> of this instance to reflect
     * the changes made to the fields of this instance.
     */
    protected void _updateDataValue() {

        __origStructValue.setField("property", BindingsUtil.toDataValue(this.property,
                                           _getType(), "property"));
        // The wire field name is "sort_direction" and must match StructDefinitions.sortCriterion.
        __origStructValue.setField("sort_direction", BindingsUtil.toDataValue(this.sortDirection,
                                           _getType(), "sort_direction"));
    }

    /**
     * Validate this <code>SortCriterion</code> instance.
     */
    public void _validate() {
        // The struct value is refreshed before validation, so the check covers the values set
        // through the setters.
        _getType().validate(_getDataValue());
    }

    /**
     * Compares this structure instance with the specified object. The result is
     * {@code true} if and only if the argument is not {@code null} and is a
     * <code>SortCriterion</code> structure instance with identical member values.
     *
     * @param obj the object to compare
     */
    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both go through BindingsUtil, so equal instances keep equal hash
        // codes.
        return BindingsUtil.areEqual(this, obj);
    }

    /**
     * Generate hash code for this structure.
     */
    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    /**
     * Return the {@link String} representation of this structure instance.
     *
     * @return the {@link String} representation of this structure.
     */
    @Override
    public String toString() {
        // The struct value is passed as is, without the refresh that _getDataValue performs.
        return BindingsUtil.convertToString(this, __origStructValue);
    }

    /**
     * Check if the specified class can be used to get the typed representation
     * of this instance.
     *
     * @param clazz typed structure class
     *
     * @return {@code true} if the specified class can be used to get the typed
     *     representation of this instance, {@code false} otherwise.
     */
    public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
        return BindingsUtil.hasTypeNameOf(__origStructValue, clazz);
    }

    /**
     * Converts this structure instance to the specified typed structure
     * representation.
     *
     * @param clazz typed structure class
     * @param <T> typed structure representation of this instance
     *
     * @return the typed structure representation of this structure instance
     */
    public <T extends Structure> T _convertTo(Class<T> clazz) {
        return BindingsUtil.convertTo(this, clazz);
    }

    /**
     * Return the type of the structure.
     *
     * @return {@link StructType} representing the binding type of the structure.
     */
    public static StructType _getClassType() {
        return StructDefinitions.sortCriterion;
    }

    /**
     * Return the canonical name of this structure.
     *
     * @return the canonical name of this structure.
     */
    public String _getCanonicalName() {
        // The name comes from the bound StructValue and may differ from _getCanonicalTypeName when
        // the instance was built from another value.
        return __origStructValue.getName();
    }

    /**
     * Return the canonical type name of the <code>SortCriterion</code>.
     *
     * @return the canonical name for the {@link SortCriterion} structure.
     */
    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    /**
     * Create an instance of <code>SortCriterion</code> bound to a
     * <code>StructValue</code>.
     *
     * @param structValue structure value that this structure is bound to
     *
     * @return the created instance of <code>SortCriterion</code>
     */
    public static SortCriterion _newInstance(StructValue structValue) {
        // The instance is bound to structValue without copying it, and a null value is rejected.
        return new SortCriterion(structValue);
    }

    /**
     * Create an empty <code>StructValue</code> for
     * <code>SortCriterion</code>.
     *
     * @return created empty <code>StructValue</code>
     */
    private static StructValue createEmptyStructValue() {
        return new StructValue(StructDefinitions.sortCriterion.getName());
    }
}

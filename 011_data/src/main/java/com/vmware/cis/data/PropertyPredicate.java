package com.vmware.cis.data;

import com.vmware.vapi.bindings.ApiEnumeration;
import com.vmware.vapi.bindings.StaticStructure;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * This structure holds a single criterion of a data query filter.
 */


public final class PropertyPredicate
    implements
        Serializable,
        StaticStructure {

    private static final long serialVersionUID = 1L;
    /**
     * Enumerates the comparison operators for {@link
     * com.vmware.cis.data.PropertyPredicate}.
     */
    public static final class ComparisonOperator
          extends ApiEnumeration<ComparisonOperator>  {
        /**
         * One of the {@link com.vmware.cis.data.PropertyPredicate.ComparisonOperator}
         * constants.
         */
        public static enum Values {
            /**
             * Each name must match the string given to the constant of the same name below, since
             * getEnumValue resolves by name.
             */
            EQUAL,
            NOT_EQUAL,
            GREATER,
            GREATER_OR_EQUAL,
            LESS,
            LESS_OR_EQUAL,
            IN,
            /**
             * This constant is returned by {@link ComparisonOperator#getEnumValue()} when
             * the value of the {@link ComparisonOperator} instance is not known
             * in the current version of the SDK.
             */
            _UNKNOWN
        }

        public static final ComparisonOperator EQUAL = new ComparisonOperator("EQUAL");
        public static final ComparisonOperator NOT_EQUAL = new ComparisonOperator("NOT_EQUAL");
        public static final ComparisonOperator GREATER = new ComparisonOperator("GREATER");
        public static final ComparisonOperator GREATER_OR_EQUAL = new ComparisonOperator("GREATER_OR_EQUAL");
        public static final ComparisonOperator LESS = new ComparisonOperator("LESS");
        public static final ComparisonOperator LESS_OR_EQUAL = new ComparisonOperator("LESS_OR_EQUAL");
        public static final ComparisonOperator IN = new ComparisonOperator("IN");
        private static final long serialVersionUID = 1L;
        /**
         * Declared after all seven constants because static fields are initialized in source
         * order; placed earlier, the array and the map built from it would hold nulls.
         */
        private static final ComparisonOperator[] $VALUES =
            new ComparisonOperator[] { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL,
                LESS, LESS_OR_EQUAL, IN };
        private static final Map<String, ComparisonOperator> $NAME_TO_VALUE_MAP =
            buildNameMap($VALUES);

        private ComparisonOperator() {
            super(Values._UNKNOWN.name());
        }

        private ComparisonOperator(String name) {
            super(name);
        }

        /**
         * Returns an array of all {@link ComparisonOperator} instances
         * supported in the current version of the SDK.
         *
         * @return All supported {@link ComparisonOperator} instances
         */
        public static ComparisonOperator[] values()  {
            // Returns a copy each time, so changes made by one caller never reach another.
            return $VALUES.clone();
        }

        /**
         * Returns the instance of {@link ComparisonOperator} corresponding
         * to the given string, or a new unknown instance if there is no
         * predefined one.
         *
         * @param name The returned {@link ComparisonOperator} instance name.
         *
         * @return Corresponding ComparisonOperator for the given name.
         *
         * @throws NullPointerException if {@code name} is null.
         */
        public static ComparisonOperator valueOf(final String name) {
            if (name == null) {
                throw new NullPointerException();
            }
            // Only the seven listed names return shared constants; every other name gives a new
            // unknown instance per call, distinct by identity.
            ComparisonOperator value = $NAME_TO_VALUE_MAP.get(name);
            if (value != null) {
                return value;
            }
            // Return unknown value.
            return new ComparisonOperator(name);
        }

        /**
         * Returns a boolean value if the actual value of ComparisonOperator instance is not
         * available in the current version of the SDK.
         *
         * @return false if the actual value is available in the SDK, true
         *    otherwise.
         */
        @Override
        public boolean isUnknown() {
            return getEnumValue() == Values._UNKNOWN;
        }

        /**
         * Returns the actual {@link Enum} for this instance.
         * If the actual enum is not available in the current version of the Bindings,
         * it returns {@link Values#_UNKNOWN}.
         *
         * @return {@link Enum} constant corresponding to this instance
         */
        @Override
        public Values getEnumValue() {
            try {
                // A name outside Values makes enum valueOf throw IllegalArgumentException, which
                // is reported as _UNKNOWN.
                return Values.valueOf(name());
            } catch (IllegalArgumentException e) {
                return Values._UNKNOWN;
            }
        }

        // Resolves deserialized instances to the predefined constants.
        private Object readResolve() {
            // Without this, a deserialized EQUAL would be a separate object and identity checks
            // against the constants would fail.
            return ComparisonOperator.valueOf(name());
        }
    }

    private String property;

    private ComparisonOperator operator;

    /**
     * The single value and the list are set independently of operator, and both are written on
     * every sync; the shown code checks their combination only through _validate.
     */
    private ComparableValue comparableValue;

    /**
     * Stored by reference, so the caller's edits to the list appear at the next sync.
     */
    private java.util.List<ComparableValue> comparableList;

    protected final StructValue __origStructValue;

    public PropertyPredicate() {
        // Create a default struct value.
        this(createEmptyStructValue());
    }

    /**
     * Validate.notNull rejects a null struct with IllegalArgumentException.
     */
    protected PropertyPredicate(final StructValue __origStructValue) {
        Validate.notNull(__origStructValue);
        this.__origStructValue = __origStructValue;
    }

    public String getProperty() {
        return this.property;
    }

    public void setProperty(final String property) {
        this.property = property;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public void setOperator(final ComparisonOperator operator) {
        this.operator = operator;
    }

    public ComparableValue getComparableValue() {
        return this.comparableValue;
    }

    public void setComparableValue(final ComparableValue comparableValue) {
        this.comparableValue = comparableValue;
    }

    public java.util.List<ComparableValue> getComparableList() {
        return this.comparableList;
    }

    public void setComparableList(final List<ComparableValue> comparableList) {
        this.comparableList = comparableList;
    }

    @Override
    public StructType _getType() {
        return com.vmware.cis.data.StructDefinitions.propertyPredicate;
    }

    public StructValue _getDataValue() {
        // Syncs first; the returned struct is the same object on every call.
        _updateDataValue();
        return this.__origStructValue;
    }

    // Copies the Java fields into the backing struct value.
    protected void _updateDataValue() {
        // Every field is overwritten, null ones included, so values in a struct given to
        // _newInstance do not survive a sync unless they are also set here.
        this.__origStructValue.setField(
            "property",
            BindingsUtil.toDataValue(this.property, this._getType(), "property"));
        this.__origStructValue.setField(
            "operator",
            BindingsUtil.toDataValue(this.operator, this._getType(), "operator"));
        this.__origStructValue.setField(
            "comparable_value",
            BindingsUtil.toDataValue(this.comparableValue, this._getType(), "comparable_value"));
        this.__origStructValue.setField(
            "comparable_list",
            BindingsUtil.toDataValue(this.comparableList, this._getType(), "comparable_list"));
    }

    public void _validate() {
        // Syncs before validating, so the check sees the current setter values.
        this._getType().validate(this._getDataValue());
    }

    @Override
    public boolean equals(Object o) {
        return BindingsUtil.areEqual(this, o);
    }

    @Override
    public int hashCode() {
        return BindingsUtil.computeHashCode(this);
    }

    @Override
    public String toString() {
        return BindingsUtil.convertToString(this, this.__origStructValue);
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> s) {
        return BindingsUtil.hasTypeNameOf(this.__origStructValue, s);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> cls) {
        return BindingsUtil.convertTo(this, cls);
    }

    public static StructType _getClassType() {
        return com.vmware.cis.data.StructDefinitions.propertyPredicate;
    }

    public String _getCanonicalName() {
        return __origStructValue.getName();
    }

    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    public static PropertyPredicate _newInstance(StructValue __origStructValue) {
        // The wrapped struct's values are not read back; every getter returns null until its
        // setter runs.
        return new PropertyPredicate(__origStructValue);
    }

    private static StructValue createEmptyStructValue() {
        return new StructValue(
            com.vmware.cis.data.StructDefinitions.propertyPredicate.getName());
    }
}

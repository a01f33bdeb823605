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
 * This structure holds one of the supported value types which can be used in
 * data query filter criteria for making comparison.
 */


public final class ComparableValue
    implements
        Serializable,
        StaticStructure {

    /**
     * Fixed at 1 so the serialized form stays compatible across rebuilds of this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Enumerates possible value types for {@link
     * com.vmware.cis.data.ComparableValue}.
     */
    public static final class Type
          extends ApiEnumeration<Type>  {
        /**
         * One of the {@link com.vmware.cis.data.ComparableValue.Type}
         * constants.
         */
        public static enum Values {
            /**
             * Each name here must match the string given to the Type constant of the same name
             * below, because getEnumValue resolves by name; a mismatch makes a predefined constant
             * report itself unknown.
             */
            LONG,
            DOUBLE,
            BOOLEAN,
            STRING,
            /**
             * This constant is returned by {@link Type#getEnumValue()} when
             * the value of the {@link Type} instance is not known
             * in the current version of the SDK.
             */
            _UNKNOWN
        }

        /**
         * Specifies that the value is a 64-bit integer.
         */
        public static final Type LONG = new Type("LONG");
        /**
         * Specifies that the value is a double/float.
         */
        public static final Type DOUBLE = new Type("DOUBLE");
        /**
         * Specifies that the value is a boolean.
         */
        public static final Type BOOLEAN = new Type("BOOLEAN");
        /**
         * Specifies that the value is a string.
         */
        public static final Type STRING = new Type("STRING");
        private static final long serialVersionUID = 1L;
        /**
         * Must stay after the constants, because static fields are initialized in source order;
         * declared earlier, this array would hold nulls and the name map built from it would miss
         * every constant.
         */
        private static final Type[] $VALUES =
            new Type[] { LONG, DOUBLE, BOOLEAN, STRING };
        private static final Map<String, Type> $NAME_TO_VALUE_MAP =
            buildNameMap($VALUES);

        private Type() {
            super(Values._UNKNOWN.name());
        }

        private Type(String name) {
            super(name);
        }

        /**
         * Returns an array of all {@link Type} instances
         * supported in the current version of the SDK.
         *
         * @return All supported {@link Type} instances
         */
        public static Type[] values()  {
            // Returns a copy, so writes to the returned array never reach the array that later
            // calls copy.
            return $VALUES.clone();
        }

        /**
         * Returns the instance of {@link Type} corresponding
         * to the given string, or a new unknown instance if there is no
         * predefined one.
         *
         * @param name The returned {@link Type} instance name.
         *
         * @return Corresponding Type for the given name.
         *
         * @throws NullPointerException if {@code name} is null.
         */
        public static Type valueOf(final String name) {
            if (name == null) {
                throw new NullPointerException();
            }
            // Known names give the shared constant; any other name gives a new instance on each
            // call, so identity comparison works only for the predefined values.
            Type value = $NAME_TO_VALUE_MAP.get(name);
            if (value != null) {
                return value;
            }
            // Return unknown value.
            return new Type(name);
        }

        /**
         * Returns a boolean value if the actual value of Type instance is not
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
                // Enum valueOf throws IllegalArgumentException for a name with no constant, and
                // that is how an unrecognized name ends up as _UNKNOWN.
                return Values.valueOf(name());
            } catch (IllegalArgumentException e) {
                return Values._UNKNOWN;
            }
        }

        // Resolves deserialized instances to the predefined constants.
        private Object readResolve() {
            // Without this, deserializing would create a second LONG and so on, and identity
            // checks against the constants would fail; unknown names still come back as new
            // instances.
            return Type.valueOf(name());
        }
    }

    /**
     * The setters are independent of one another and of type; the shown code checks nothing until
     * _validate is called.
     */
    private Type type;
    private Long longValue;
    private Double doubleValue;
    private Boolean booleanValue;
    private String stringValue;

    /**
     * Holds the wire form and gets the current field values only when _getDataValue runs, so
     * setter calls alone leave it stale.
     */
    protected final StructValue __origStructValue;

    public ComparableValue() {
        // Create a default struct value.
        this(createEmptyStructValue());
    }

    /**
     * Validate.notNull throws IllegalArgumentException on null, so every instance has a backing
     * struct.
     */
    protected ComparableValue(final StructValue __origStructValue) {
        Validate.notNull(__origStructValue);
        this.__origStructValue = __origStructValue;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    public Long getLongValue() {
        return this.longValue;
    }

    public void setLongValue(final Long longValue) {
        this.longValue = longValue;
    }

    public Double getDoubleValue() {
        return this.doubleValue;
    }

    public void setDoubleValue(final Double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public Boolean getBooleanValue() {
        return this.booleanValue;
    }

    public void setBooleanValue(final Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public void setStringValue(final String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public StructType _getType() {
        return com.vmware.cis.data.StructDefinitions.comparableValue;
    }

    public StructValue _getDataValue() {
        // Syncs before returning; the same struct object is handed out each time, so a reference
        // kept by a caller falls behind later setter calls until the next sync.
        _updateDataValue();
        return this.__origStructValue;
    }

    // Copies the Java fields into the backing struct value.
    protected void _updateDataValue() {
        this.__origStructValue.setField(
            "type",
            BindingsUtil.toDataValue(this.type, this._getType(), "type"));
        this.__origStructValue.setField(
            "long_value",
            BindingsUtil.toDataValue(this.longValue, this._getType(), "long_value"));
        this.__origStructValue.setField(
            "double_value",
            BindingsUtil.toDataValue(this.doubleValue, this._getType(), "double_value"));
        this.__origStructValue.setField(
            "boolean_value",
            BindingsUtil.toDataValue(this.booleanValue, this._getType(), "boolean_value"));
        this.__origStructValue.setField(
            "string_value",
            BindingsUtil.toDataValue(this.stringValue, this._getType(), "string_value"));
    }

    public void _validate() {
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
        // The backing struct is passed as is, without syncing first.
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
        return com.vmware.cis.data.StructDefinitions.comparableValue;
    }

    public String _getCanonicalName() {
        return __origStructValue.getName();
    }

    public static String _getCanonicalTypeName() {
        return _getClassType().getName();
    }

    public static ComparableValue _newInstance(StructValue __origStructValue) {
        // Wraps the struct without reading its fields, so every getter returns null until a setter
        // runs, and the next sync overwrites the struct's fields.
        return new ComparableValue(__origStructValue);
    }

    private static StructValue createEmptyStructValue() {
        return new StructValue(
            com.vmware.cis.data.StructDefinitions.comparableValue.getName());
    }
}

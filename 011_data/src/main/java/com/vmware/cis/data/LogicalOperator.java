package com.vmware.cis.data;

import com.vmware.vapi.bindings.ApiEnumeration;

import java.util.Map;

/**
 * Defines logical operation between the conditions defined by the
 * 'Filter.criteria' field.
 */


public final class LogicalOperator
          extends ApiEnumeration<LogicalOperator>  {
    /**
     * One of the {@link com.vmware.cis.data.LogicalOperator} constants.
     */
    public static enum Values {
        /**
         * specifies that all conditions must be satisfied.
         */
        AND,
        /**
         * specifies that at least one condition must be satisfied.
         */
        OR,
        /**
         * This constant is returned by {@link LogicalOperator#getEnumValue()} when
         * the value of the {@link LogicalOperator} instance is not known
         * in the current version of the SDK.
         */
        _UNKNOWN
    }

    /**
     * specifies that all conditions must be satisfied.
     */
    public static final LogicalOperator AND = new LogicalOperator(
        "AND");
    /**
     * specifies that at least one condition must be satisfied.
     */
    public static final LogicalOperator OR = new LogicalOperator(
        "OR");

    private static final long serialVersionUID = 1L;
    /**
     * Must come after AND and OR, because static fields are initialized in source order; placed
     * earlier it would capture nulls, and so would the name map built from it.
     */
    private static final LogicalOperator[] $VALUES =
        new LogicalOperator[] { AND, OR };
    private static final Map<String, LogicalOperator> $NAME_TO_VALUE_MAP =
        buildNameMap($VALUES);

    private LogicalOperator() {
        super(Values._UNKNOWN.name());
    }

    private LogicalOperator(String name) {
        super(name);
    }

    /**
     * Returns an array of all {@link LogicalOperator} instances
     * supported in the current version of the SDK.
     *
     * @return All supported {@link LogicalOperator} instances
     */
    public static LogicalOperator[] values()  {
        // A copy, so callers cannot reorder or null out the shared array.
        return $VALUES.clone();
    }

    /**
     * Returns the instance of {@link LogicalOperator} corresponding
     * to the given string, or a new unknown instance if there is no
     * predefined one.
     *
     * @param name The returned {@link LogicalOperator} instance name.
     *
     * @return Corresponding LogicalOperator for the given name.
     *
     * @throws NullPointerException if {@code name} is null.
     */
    public static LogicalOperator valueOf(final String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        // Only AND and OR come back as shared constants; any other name gets a new unknown
        // instance on each call.
        LogicalOperator value = $NAME_TO_VALUE_MAP.get(name);
        if (value != null) {
            return value;
        }
        // Return unknown value.
        return new LogicalOperator(name);
    }

    /**
     * Returns a boolean value if the actual value of LogicalOperator instance is not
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
            // For an unmatched name, enum valueOf throws IllegalArgumentException, which is turned
            // into _UNKNOWN here instead of being passed on.
            return Values.valueOf(name());
        } catch (IllegalArgumentException e) {
            return Values._UNKNOWN;
        }
    }

    // Resolves deserialized instances to the predefined constants.
    private Object readResolve() {
        // Keeps deserialized AND and OR identical to the constants so that == comparisons hold;
        // other names come back as new unknown instances.
        return LogicalOperator.valueOf(name());
    }
}

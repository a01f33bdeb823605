// Stand-in for the vAPI data value com.vmware.vapi.data.OptionalValue (outside code).
package com.vmware.vapi.data;

import java.util.Objects;

/**
 * A value that may be unset.
 */
public final class OptionalValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final DataValue value;

    /** An unset value. */
    public OptionalValue() {
        this(null);
    }

    public OptionalValue(DataValue value) {
        this.value = value;
    }

    public boolean isSet() {
        return value != null;
    }

    public DataValue getValue() {
        return value;
    }

    /** The string the set value holds. */
    public String getString() {
        return ((StringValue) value).getValue();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OptionalValue && Objects.equals(value, ((OptionalValue) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return isSet() ? value.toString() : "<unset>";
    }
}

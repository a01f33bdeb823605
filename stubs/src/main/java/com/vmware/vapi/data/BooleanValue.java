// Stand-in for the vAPI data value com.vmware.vapi.data.BooleanValue (outside code).
package com.vmware.vapi.data;

import java.util.Objects;

/**
 * Holds a boolean.
 */
public final class BooleanValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BooleanValue && Objects.equals(value, ((BooleanValue) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for the vAPI data value com.vmware.vapi.data.IntegerValue (outside code).
package com.vmware.vapi.data;

import java.util.Objects;

/**
 * Holds a 64-bit integer.
 */
public final class IntegerValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final long value;

    public IntegerValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntegerValue && Objects.equals(value, ((IntegerValue) obj).value);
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

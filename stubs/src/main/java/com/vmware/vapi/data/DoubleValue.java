// Stand-in for the vAPI data value com.vmware.vapi.data.DoubleValue (outside code).
package com.vmware.vapi.data;

import java.util.Objects;

/**
 * Holds a double.
 */
public final class DoubleValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DoubleValue && Objects.equals(value, ((DoubleValue) obj).value);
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

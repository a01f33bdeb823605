// Stand-in for the vAPI data value com.vmware.vapi.data.StringValue (outside code).
package com.vmware.vapi.data;

import java.util.Objects;

/**
 * Holds a string.
 */
public final class StringValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StringValue && Objects.equals(value, ((StringValue) obj).value);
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

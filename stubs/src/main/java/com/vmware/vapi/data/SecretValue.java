// Stand-in for the vAPI data value com.vmware.vapi.data.SecretValue (outside code).
package com.vmware.vapi.data;

import java.util.Arrays;

/**
 * Holds a secret (password).
 */
public final class SecretValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final char[] value;

    public SecretValue(char[] value) {
        this.value = value;
    }

    public char[] getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SecretValue && Arrays.equals(value, ((SecretValue) obj).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}

// Stand-in for the vAPI data value com.vmware.vapi.data.BlobValue (outside code).
package com.vmware.vapi.data;

import java.util.Arrays;

/**
 * Holds binary data.
 */
public final class BlobValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final byte[] value;

    public BlobValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlobValue && Arrays.equals(value, ((BlobValue) obj).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}

// Stand-in for the vAPI runtime argument checks com.vmware.vapi.internal.util.Validate (outside code).
package com.vmware.vapi.internal.util;

/**
 * Argument checks.
 */
public final class Validate {

    private Validate() {
    }

    /**
     * @throws IllegalArgumentException if {@code object} is null
     */
    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("The argument must not be null");
        }
    }
}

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

    /**
     * @throws IllegalArgumentException with the message if {@code object} is null
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException if {@code array} is null or empty
     */
    public static void notEmpty(Object[] array) {
        if (array == null || array.length == 0) {
            throw new IllegalArgumentException("The array must not be empty");
        }
    }
}

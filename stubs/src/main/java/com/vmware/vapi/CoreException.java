// Stand-in for the vAPI runtime exception com.vmware.vapi.CoreException (outside code).
package com.vmware.vapi;

/**
 * Raised by the runtime when a data value does not fit its type (validation failures).
 */
public class CoreException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CoreException(String message) {
        super(message);
    }
}

// Stand-in for the vAPI bindings exception com.vmware.vapi.client.exception.BindingsException (outside code).
package com.vmware.vapi.client.exception;

/**
 * Raised when a binding object cannot be converted to or from a data value.
 */
public class BindingsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BindingsException(String message) {
        super(message);
    }

    public BindingsException(String message, Throwable cause) {
        super(message, cause);
    }
}

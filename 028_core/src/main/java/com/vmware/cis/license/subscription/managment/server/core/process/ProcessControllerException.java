/*
 * Checked exception thrown by ProcessController implementations, built with a message and,
 * optionally, the underlying cause.
 */
package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Exception thrown by implementations of {@link ProcessController} methods
 */
public class ProcessControllerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessControllerException(String message) {
        super(message);
    }

    public ProcessControllerException(String message, Throwable cause) {
        super(message, cause);
    }
}

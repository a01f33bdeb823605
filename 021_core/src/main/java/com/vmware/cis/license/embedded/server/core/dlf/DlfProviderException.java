/*
 * Checked exception for DLF provider failures; its constructors pass the message and cause
 * straight to Exception and keep no state of their own.
 */
package com.vmware.cis.license.embedded.server.core.dlf;

/**
 * Exception thrown in case of errors in {@link DlfProvider}.
 *
 */
public class DlfProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public DlfProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DlfProviderException(Throwable cause) {
        super(cause);
    }

    public DlfProviderException(String message) {
        super(message);
    }
}

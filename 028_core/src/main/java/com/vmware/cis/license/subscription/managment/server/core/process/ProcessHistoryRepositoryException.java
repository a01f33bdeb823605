package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Exception thrown by implementations of {@link ProcessHistoryRepository} methods
 */
public class ProcessHistoryRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message-and-cause form is offered, so callers always pass the underlying failure.
     */
    public ProcessHistoryRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

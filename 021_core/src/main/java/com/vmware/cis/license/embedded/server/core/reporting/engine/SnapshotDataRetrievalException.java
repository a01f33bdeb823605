/*
 * Exception that wraps a failure while reading snapshot data and carries the service id passed by
 * the thrower, readable through getServiceId.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine;

/**
 * Exception thrown by {@link SnapshotDataRetriever}.
 */
public class SnapshotDataRetrievalException extends Exception {

    private static final long serialVersionUID = 1L;

    private String _serviceId;

    public SnapshotDataRetrievalException(String serviceId, Throwable cause) {
        super(cause);
        _serviceId = serviceId;
    }

    public String getServiceId() {
        return _serviceId;
    }
}

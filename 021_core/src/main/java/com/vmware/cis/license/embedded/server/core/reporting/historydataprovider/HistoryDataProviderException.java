package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider;

/**
 * Wraps exceptions thrown by the
 * {@link HistoryDataProvider} methods.
 */
public class HistoryDataProviderException extends Exception {

    private static final long serialVersionUID = 1L;
    //Types of errors that can occur.
    public enum ReasonType{DATA_TAMPERED, OTHER};
    /**
     * Fixed at construction, so callers can branch on the kind of failure without unwrapping the
     * cause.
     */
    private final ReasonType _reasonType;

    /**
     * Creates an instance of HistoryDataProviderException with a Throwable t
     *
     * @param t (required, non-null) the source of the exception
     */
    public HistoryDataProviderException(Throwable t) {
        // This form always reports OTHER. An integrity failure has to pass DATA_TAMPERED through
        // the two-argument constructor.
        this(ReasonType.OTHER, t);
    }

    /**
     * Creates an instance of HistoryDataProviderException with a specified data
     * integrity check failure type
     *
     * @param reasonType (required, non-null) the type of data integrity check
     *           failure
     * @param t (optional) the source of the exception
     */
    public HistoryDataProviderException(ReasonType reasonType,
            Throwable t) {
        super(t);
        _reasonType = reasonType;
    }

    /**
     * @return the exception type
     */
    public ReasonType getReasonType() {
        return _reasonType;
    }
}

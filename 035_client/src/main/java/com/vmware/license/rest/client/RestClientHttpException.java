package com.vmware.license.rest.client;

/**
 * Exception occurs at http layer, and consists of http status code.
 */
public class RestClientHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Reason types based on the http status codes in the rest service response
     */
    public enum ReasonType {
        ACCESS_UNAUTHORIZED, // HTTP 401
        ACCESS_FORBIDDEN, // HTTP 403
        RESOURCE_NOT_FOUND, // HTTP 404
        /**
         * Any status other than 401, 403 and 404.
         */
        OTHER;
    }

    private final ReasonType _reasonType;

    /**
     * Stays 0 unless the four-argument constructor is used.
     */
    private int _statusCode;

    public RestClientHttpException(String message) {
        super(message);
        _reasonType = ReasonType.OTHER;
    }

    public RestClientHttpException(String message, Throwable cause) {
        super(message, cause);
        _reasonType = ReasonType.OTHER;
    }

    public RestClientHttpException(String message, ReasonType reasonType) {
        super(message);
        _reasonType = reasonType;
    }

    /**
     * The only constructor that records the raw status code; RestServiceClient uses it for 4xx and
     * 5xx responses.
     */
    public RestClientHttpException(String message, Throwable cause, ReasonType reasonType, int statusCode) {
        super(message, cause);
        _reasonType = reasonType;
        _statusCode = statusCode;
    }

    public ReasonType getReasonType() {
        return _reasonType;
    }

    /**
     * @return http status code
     */
    public int getStatusCode() {
        return _statusCode;
    }
}

/*
 * A checked exception for license key manager failures that carries a ReasonType, so callers can
 * tell storage, decoder and other failures apart. The three constructors that take no reason pass
 * OTHER to the matching reason-taking constructor. The reason is null only when a caller passes
 * null explicitly.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement;

public class LicenseKeyManagerException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Set once by a constructor and never changed afterwards.
     */
    private ReasonType _reasonType;

    public static enum ReasonType {
        STORAGE_ERROR           /* database errors */,
        DECODER_ERROR           /* decoder didn't decode the key due to some reason (invalid key) */,
        OTHER                   /* other errors */,
    }

    public LicenseKeyManagerException(Throwable cause) {
        this(ReasonType.OTHER, cause);
    }

    public LicenseKeyManagerException(String message) {
        this(ReasonType.OTHER, message);
    }

    public LicenseKeyManagerException(String message, Throwable cause) {
        this(ReasonType.OTHER, message, cause);
    }

    public LicenseKeyManagerException(ReasonType rt, Throwable cause) {
        super(cause);
        _reasonType = rt;
    }

    public LicenseKeyManagerException(ReasonType rt, String message) {
        super(message);
        _reasonType = rt;
    }

    public LicenseKeyManagerException(ReasonType rt, String message, Throwable cause) {
        super(message, cause);
        _reasonType = rt;
    }

    public ReasonType getReasonType() {
        return _reasonType;
    }
}

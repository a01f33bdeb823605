package com.vmware.cis.license.embedded.server.core.dlf;

/**
 * Exception thrown when there are problems decoding DLF files.
 *
 */
public class DlfLicenseDataDecoderException extends Exception {

    /**
     * Indictor of reason type why the exception was thrown.
     *
     */
    public enum ReasonType {
        // Internal exception (Default)
        INTERNAL,
        // The requested license file was not found
        LICENSE_FILE_NOT_FOUND,
        // The license key that was provided is not valid
        INVALID_LICENSE_KEY,
        // The requested license is expired
        LICENSE_EXPIRED,
        // The requested license is not compatible with the pUID
        LICENSE_INCOMPATIBLE,
        // The requested license cannot be used with the current product
        // license
        LICENSE_EXCLUDED,
    }

    /**
     * Fixed serialization version; keep it unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private ReasonType _reasonType;

    /**
     * Constructors without a reason argument default to INTERNAL. Those taking one store it as
     * given, so getReasonType returns null only if null was passed.
     */
    public DlfLicenseDataDecoderException(String message, Throwable cause) {
        super(message, cause);
        _reasonType = ReasonType.INTERNAL;
    }

    public DlfLicenseDataDecoderException(Throwable cause) {
        super(cause);
        _reasonType = ReasonType.INTERNAL;
    }

    public DlfLicenseDataDecoderException(String message) {
        super(message);
        _reasonType = ReasonType.INTERNAL;
    }

    /**
     * Through Exception(Throwable) the message is the cause's toString, or null when the cause is
     * null.
     */
    public DlfLicenseDataDecoderException(ReasonType reasonType, Throwable cause) {
        super(cause);
        _reasonType = reasonType;
    }

    public DlfLicenseDataDecoderException(ReasonType reasonType, String message) {
        super(message);
        _reasonType = reasonType;
    }

    public DlfLicenseDataDecoderException(ReasonType reasonType, String message, Throwable cause) {
        super(message, cause);
        _reasonType = reasonType;
    }

    /**
    * @return Error type by which the exception was categorized.
    */
    public ReasonType getReasonType() {
        return _reasonType;
    }
}

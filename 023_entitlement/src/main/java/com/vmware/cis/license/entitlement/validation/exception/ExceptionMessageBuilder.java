package com.vmware.cis.license.entitlement.validation.exception;

/**
 * Holds only this one public constant and declares no methods.
 */
public class ExceptionMessageBuilder {

    // Placeholder for an embedded certificate fragment
    public static final byte[] RC_PC = new byte[] {};

}

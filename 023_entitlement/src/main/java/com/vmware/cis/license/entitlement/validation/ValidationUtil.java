package com.vmware.cis.license.entitlement.validation;

/**
 * Holds only this one public constant and declares no methods.
 */
public class ValidationUtil {

    // Placeholder for an embedded certificate fragment
    public static final byte[] RC_PD = new byte[] {};

}

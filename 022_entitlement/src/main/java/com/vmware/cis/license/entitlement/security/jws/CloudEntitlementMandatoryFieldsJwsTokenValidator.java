/*
 * Decodes a cloud entitlement JWS and then checks its required fields, in that order. The injected
 * decoder parses the token, reads the payload and verifies the signature, and only the resulting
 * Entitlement reaches the mandatory-field check.
 */
package com.vmware.cis.license.entitlement.security.jws;

import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsDecodeException;
import com.vmware.cis.license.entitlement.validation.EntitlementContentValidator;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementValidationException;

public class CloudEntitlementMandatoryFieldsJwsTokenValidator {

    private final EntitlementJwsDecoder entitlementJwsDecoder;

    public CloudEntitlementMandatoryFieldsJwsTokenValidator(
            EntitlementJwsDecoder entitlementJwsDecoder) {
        this.entitlementJwsDecoder = entitlementJwsDecoder;
    }

    public void validate(String jwsCloudEntitlementToken)
            throws JwsDecodeException, EntitlementValidationException, IllegalArgumentException {
        // A blank token, bad format, unreadable payload or failed signature throws here, so the
        // field check never runs.
        Entitlement entitlement = entitlementJwsDecoder.decode(jwsCloudEntitlementToken);
        EntitlementContentValidator.validateMandatoryFields(entitlement);
    }
}

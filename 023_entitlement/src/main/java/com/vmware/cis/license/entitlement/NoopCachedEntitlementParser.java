/*
 * Subclass of CachedEntitlementParser whose parse method always throws
 * UnsupportedOperationException. Its constructor still hands the verifier to the parent, so the
 * inherited cache and clear() exist, but that cache is never filled.
 */
package com.vmware.cis.license.entitlement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.jws.EntitlementJwsSignatureVerifier;

/**
 * Implementation of {@link CachedEntitlementParser} that does not support parsing.
 */
public class NoopCachedEntitlementParser extends CachedEntitlementParser {

    public NoopCachedEntitlementParser(EntitlementJwsSignatureVerifier signatureVerifier) {
        super(signatureVerifier);
    }

    /**
     * The parent's cache lookup, verification and parsing never run.
     */
    @Override
    public Entitlement parseSignedEntitlementString(String signedEntitlement) throws JsonProcessingException {
        throw new UnsupportedOperationException("Cannot call parseSignedEntitlementString on NoopCachedEntitlementParser");
    }
}

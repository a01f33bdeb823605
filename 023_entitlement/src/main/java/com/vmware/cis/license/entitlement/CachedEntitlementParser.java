package com.vmware.cis.license.entitlement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSObject;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.jws.EntitlementJwsSignatureVerifier;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches {@link Entitlement} objects for signed entitlement strings.
 * If the string has been parsed before, returns the
 * already parsed {@link Entitlement} object.
 *
 * The cache has no expiration policy.
 */
public class CachedEntitlementParser {

    private final EntitlementJwsSignatureVerifier signatureVerifier;
    private final Map<String, Entitlement> entitlementCache;

    public CachedEntitlementParser(EntitlementJwsSignatureVerifier signatureVerifier) {
        this.signatureVerifier = signatureVerifier;
        this.entitlementCache = Collections.synchronizedMap(new HashMap<>());
    }

    public Entitlement parseSignedEntitlementString(String signedEntitlement) throws JsonProcessingException {
        Entitlement cached = entitlementCache.get(signedEntitlement);
        if (cached != null) {
            return cached;
        } else {
            try {
                JWSObject jwsObject = JWSObject.parse(signedEntitlement);
                signatureVerifier.verify(jwsObject);
                Entitlement entitlement = EntitlementParser.parseEntitlementString(jwsObject.getPayload().toString());
                // Theoretically, the same JWS string can be put to the cache by multiple concurrent threads
                Entitlement existing = entitlementCache.putIfAbsent(signedEntitlement, entitlement);
                // If other thread has put it first, return the cached entitlement for consistency
                return existing == null ? entitlement : existing;
            } catch (ParseException | JOSEException | GeneralSecurityException ex) {
                // Rethrow parse and signature failures as unchecked exception
                throw new RuntimeException(ex);
            }
        }
    }

    public void clear() {
        entitlementCache.clear();
    }
}

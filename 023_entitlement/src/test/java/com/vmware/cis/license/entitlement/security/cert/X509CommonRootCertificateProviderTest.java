/*
 * Checks that the built-in trust anchor of X509CommonRootCertificateProvider does not accept a
 * token signed under the test CA. Allowed names are widened so that the root is the only thing
 * that can decide.
 */
package com.vmware.cis.license.entitlement.security.cert;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nimbusds.jose.JWSObject;
import com.vmware.cis.license.entitlement.security.jws.EntitlementJwsSignatureVerifier;
import com.vmware.cis.license.entitlement.security.jws.TestEntitlementTokens;

import java.security.GeneralSecurityException;
import java.util.Set;

import org.junit.jupiter.api.Test;

class X509CommonRootCertificateProviderTest {

    /** The built-in trust anchor, allowing the test signer's name so that only the anchor decides. */
    private static class BuiltInAnchor extends X509CommonRootCertificateProvider {
        /**
         * Allows the test signer's name, so the name check cannot be why the token is refused.
         */
        @Override
        protected Set<String> getDefaultAllowedSubjectCommonNames() {
            return Set.of(TestEntitlementTokens.SIGNER_CN);
        }

        /**
         * Same single name for critical infrastructure subjects, so that allow list cannot cause
         * the refusal either.
         */
        @Override
        protected Set<String> getCriticalInfrastructureAllowedSubjectCommonNames() {
            return Set.of(TestEntitlementTokens.SIGNER_CN);
        }
    }

    @Test
    void refusesEntitlementNotIssuedUnderTheBuiltInAnchor() throws Exception {
        TestEntitlementTokens tokens = new TestEntitlementTokens();
        JWSObject jws = JWSObject.parse(tokens.sign(TestEntitlementTokens.entitlementJson().toString()));

        // The token is correctly signed by the test CA and every name is allowed, so a
        // GeneralSecurityException here comes from the trust anchor.
        assertThrows(GeneralSecurityException.class,
                () -> new EntitlementJwsSignatureVerifier(new BuiltInAnchor()).verify(jws));
    }
}

/*
 * Tests that CachedEntitlementParser returns the very same Entitlement instance when parsing a
 * repeated token string. It also tests that a token signed with a key other than the signer
 * certificate's key is refused with a RuntimeException.
 */
package com.vmware.cis.license.entitlement;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.cert.TestCertificates;
import com.vmware.cis.license.entitlement.security.jws.EntitlementJwsSignatureVerifier;
import com.vmware.cis.license.entitlement.security.jws.TestEntitlementTokens;

import org.junit.jupiter.api.Test;

class CachedEntitlementParserTest {

    @Test
    void parsesVerifiedEntitlementOnceAndRefusesForgedOne() throws Exception {
        TestEntitlementTokens tokens = new TestEntitlementTokens();
        CachedEntitlementParser parser = new CachedEntitlementParser(new EntitlementJwsSignatureVerifier(tokens.rootProvider()));
        String payload = TestEntitlementTokens.entitlementJson().toString();
        String jws = tokens.sign(payload);

        Entitlement entitlement = parser.parseSignedEntitlementString(jws);
        // Uses assertSame rather than assertEquals, so the second parse must return the cached
        // object, not an equal copy.
        assertSame(entitlement, parser.parseSignedEntitlementString(jws));

        // Same payload and x5c certificate with a different key, which gives a different token
        // string that cannot match the cached entry.
        String forged = tokens.sign(payload, TestCertificates.rsaKeyPair().getPrivate());
        assertThrows(RuntimeException.class, () -> parser.parseSignedEntitlementString(forged));
    }
}

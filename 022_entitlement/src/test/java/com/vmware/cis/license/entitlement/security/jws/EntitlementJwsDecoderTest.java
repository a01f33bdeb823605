/*
 * Checks that entitlement tokens signed by the TestEntitlementTokens CA decode into Entitlement
 * objects. It also checks that each kind of bad token fails with its own exception type. One
 * issuer is built before all tests, and decoders made from it trust only its root. The success
 * case also runs the mandatory-fields validator over the same token. The refusal case covers a
 * forged signature, an issuer with a different root, a malformed compact string, a non-JSON
 * payload and a payload without components.
 */
package com.vmware.cis.license.entitlement.security.jws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.cert.TestCertificates;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsFormatException;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsPayloadParseException;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsSecurityException;
import com.vmware.cis.license.entitlement.validation.exception.MissingRequiredEntitlementPropertyException;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntitlementJwsDecoderTest {
    /**
     * Built once in makeIssuer and shared, so both tests sign and verify against the same root.
     */
    private static TestEntitlementTokens tokens;

    @BeforeAll
    static void makeIssuer() throws Exception {
        tokens = new TestEntitlementTokens();
    }

    @Test
    void decodesSignedEntitlement() throws Exception {
        String jws = tokens.sign(TestEntitlementTokens.entitlementJson().toString());

        Entitlement entitlement = tokens.decoder().decode(jws);

        // The expected allocation id and edition key come from the /entitlement.json test
        // resource.
        assertEquals(UUID.fromString("0b7e6a52-3c1d-4f7e-9a0b-5d2c8e1f4a66"), entitlement.getAllocationId());
        assertEquals("enterprise", entitlement.getComponents().get(0).getEditionKey());
        new CloudEntitlementMandatoryFieldsJwsTokenValidator(tokens.decoder()).validate(jws);
    }

    @Test
    void refusesBadTokens() throws Exception {
        EntitlementJwsDecoder decoder = tokens.decoder();
        String payload = TestEntitlementTokens.entitlementJson().toString();

        // Signed with a fresh key while the header still carries the real signer certificate, so
        // the signature cannot match that certificate. The exception still exposes the allocation
        // id from the payload.
        JwsSecurityException forged = assertThrows(JwsSecurityException.class,
                () -> decoder.decode(tokens.sign(payload, TestCertificates.rsaKeyPair().getPrivate())));
        assertEquals(UUID.fromString("0b7e6a52-3c1d-4f7e-9a0b-5d2c8e1f4a66"), forged.getAllocationId());
        // A second TestEntitlementTokens has its own root, so a token validly signed by the shared
        // issuer is refused there.
        assertThrows(JwsSecurityException.class,
                () -> new TestEntitlementTokens().decoder().decode(tokens.sign(payload)));
        // A string that is not a valid compact token is reported as a format error, distinct from
        // the security failures above.
        assertThrows(JwsFormatException.class, () -> decoder.decode("not.a-jws"));
        // The signature is valid, so only the payload parse can fail.
        assertThrows(JwsPayloadParseException.class, () -> decoder.decode(tokens.sign("not json")));

        // Without components the token still decodes and verifies, but the mandatory-fields
        // validator refuses it.
        ObjectNode noComponents = TestEntitlementTokens.entitlementJson();
        noComponents.remove("components");
        assertThrows(MissingRequiredEntitlementPropertyException.class,
                () -> new CloudEntitlementMandatoryFieldsJwsTokenValidator(decoder).validate(tokens.sign(noComponents.toString())));
    }
}

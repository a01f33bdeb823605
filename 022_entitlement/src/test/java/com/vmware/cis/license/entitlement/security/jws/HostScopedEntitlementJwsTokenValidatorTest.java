/*
 * Tests host-scoped tokens, which carry two signatures. The CA signs an entitlement whose
 * license_server_asset holds a license server public key as JWK text. That license server then
 * signs a SignedEntitlement JSON wrapping the entitlement token. makeKeys builds the inner token
 * once, and hostScoped wraps a fresh signedEntitlement with a chosen key. The validator accepts
 * the outer token when it is signed by the key embedded in the inner entitlement with all wrapper
 * fields present. It refuses another signer or a missing field.
 */
package com.vmware.cis.license.entitlement.security.jws;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.RSAKey;
import com.vmware.cis.license.entitlement.security.cert.TestCertificates;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsSecurityException;
import com.vmware.cis.license.entitlement.validation.exception.MissingRequiredEntitlementPropertyException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostScopedEntitlementJwsTokenValidatorTest {
    private static TestEntitlementTokens tokens;
    /**
     * Its public half is embedded in the entitlement, and its private half signs the outer tokens
     * that should be accepted.
     */
    private static KeyPair licenseServerKeys;
    /**
     * The CA-signed inner entitlement, reused as the entitlement field of every wrapper.
     */
    private static String entitlementJws;

    @BeforeAll
    static void makeKeys() throws Exception {
        tokens = new TestEntitlementTokens();
        licenseServerKeys = TestCertificates.rsaKeyPair();
        ObjectNode entitlement = TestEntitlementTokens.entitlementJson();
        // The public key is stored as a JWK JSON string with key id ls-1.
        entitlement.putObject("license_server_asset").put("public_key",
                new RSAKey.Builder((RSAPublicKey) licenseServerKeys.getPublic()).keyID("ls-1").build().toJSONString());
        entitlementJws = tokens.sign(entitlement.toString());
    }

    /** A host-scoped token: the license server signs a SignedEntitlement wrapping the entitlement JWS. */
    private static String hostScoped(ObjectNode signedEntitlement, PrivateKey key) throws Exception {
        // A plain RS256 header with no x5c chain, unlike TestEntitlementTokens.sign. The
        // acceptance test shows the key inside the inner entitlement is enough to verify it.
        JWSObject jws = new JWSObject(new JWSHeader(JWSAlgorithm.RS256), new Payload(signedEntitlement.toString()));
        jws.sign(new RSASSASigner(key));
        return jws.serialize();
    }

    /**
     * Builds a complete wrapper whose allocation id matches the sample entitlement. Each call
     * returns a new node, so a test can drop one field without affecting other cases.
     */
    private static ObjectNode signedEntitlement() {
        ObjectNode node = EntitlementJwsDecoder.OBJECT_MAPPER.createObjectNode();
        node.put("allocation_id", "0b7e6a52-3c1d-4f7e-9a0b-5d2c8e1f4a66");
        node.put("entitlement", entitlementJws);
        node.put("id", "host-42");
        node.put("entitlement_id", "5a0e9c1d-7b2f-4c3e-8d1a-2f6b9e0c7d44");
        node.put("type", "HOST");
        return node;
    }

    @Test
    void acceptsTokenSignedByTheEntitlementsLicenseServer() throws Exception {
        new HostScopedEntitlementJwsTokenValidator(tokens.decoder())
                .validate(hostScoped(signedEntitlement(), licenseServerKeys.getPrivate()));
    }

    @Test
    void refusesOtherSignerOrMissingField() throws Exception {
        HostScopedEntitlementJwsTokenValidator validator = new HostScopedEntitlementJwsTokenValidator(tokens.decoder());

        // A fresh key unrelated to the embedded JWK is refused, even though the inner entitlement
        // is valid.
        assertThrows(JwsSecurityException.class, () -> validator.validate(
                hostScoped(signedEntitlement(), TestCertificates.rsaKeyPair().getPrivate())));

        // Signed by the right key, so the missing type field is the only possible failure.
        ObjectNode noType = signedEntitlement();
        noType.remove("type");
        assertThrows(MissingRequiredEntitlementPropertyException.class,
                () -> validator.validate(hostScoped(noType, licenseServerKeys.getPrivate())));
    }
}

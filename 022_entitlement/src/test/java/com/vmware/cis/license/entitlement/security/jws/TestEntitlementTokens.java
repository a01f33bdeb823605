/*
 * Provides a throwaway two-level certificate hierarchy and helpers that mint entitlement tokens
 * for the entitlement tests. The constructor makes a self-signed root and a non-CA signer
 * certificate under it. rootProvider exposes that root as the trust anchor, and decoder wires it
 * into a signature verifier and decoder. sign produces RS256 compact tokens that carry the signer
 * certificate in x5c. Each instance generates its own keys, so a token from one instance fails
 * verification with another instance's decoder. entitlementJson returns a new editable copy of the
 * sample payload on every call.
 */
package com.vmware.cis.license.entitlement.security.jws;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.util.Base64;
import com.vmware.cis.license.entitlement.security.cert.TestCertificates;
import com.vmware.cis.license.entitlement.security.cert.X509RootCertificateProvider;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * A test CA whose end entity signs entitlement JWS tokens the way the entitlement issuer does: x5c
 * chain, iat and entitlement_class headers.
 */
public final class TestEntitlementTokens {
    /**
     * The signer certificate's common name and the only name rootProvider allows, so certificate
     * and allow list match. X509CommonRootCertificateProviderTest also reuses it.
     */
    public static final String SIGNER_CN = "entitlements.test";

    public final KeyPair rootKeys;
    public final X509Certificate root;
    public final KeyPair signerKeys;
    public final X509Certificate signer;

    public TestEntitlementTokens() throws Exception {
        rootKeys = TestCertificates.rsaKeyPair();
        root = TestCertificates.selfSignedRoot("CN=Test Entitlement Root", rootKeys);
        signerKeys = TestCertificates.rsaKeyPair();
        // Issued by the root as a non-CA certificate with digital signature and key encipherment
        // usage. The path verifier tests show a leaf without key encipherment is refused.
        signer = TestCertificates.issue("CN=" + SIGNER_CN, signerKeys.getPublic(), root, rootKeys.getPrivate(),
                false, TestCertificates.SIGN_AND_ENCIPHER);
    }

    /** Trusts this CA's root and allows the signer's common name for every subject type. */
    public X509RootCertificateProvider rootProvider() {
        return new X509RootCertificateProvider() {
            @Override
            public X509Certificate getCertificate() {
                return root;
            }

            @Override
            public Set<String> getAllowedSubjectCommonNames(SubjectType subjectType) {
                // Returns the same single name for every subject type, so the subject type never
                // changes the outcome here.
                return Set.of(SIGNER_CN);
            }
        };
    }

    public EntitlementJwsDecoder decoder() {
        // Builds a new verifier and decoder on each call, both bound to this instance's root.
        return new EntitlementJwsDecoder(new EntitlementJwsSignatureVerifier(rootProvider()));
    }

    public String sign(String payload) throws Exception {
        // Uses the key matching the signer certificate, so the token verifies.
        return sign(payload, signerKeys.getPrivate());
    }

    /**
     * Any key may be passed. A key other than signerKeys no longer matches the certificate in x5c,
     * which is how tests forge tokens.
     */
    public String sign(String payload, PrivateKey key) throws Exception {
        // x5c holds only the signer certificate, so the verifier must supply the root itself. iat
        // is whole seconds, e.g. 12,345,678 ms becomes 12,345.
        JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.RS256)
                .x509CertChain(List.of(Base64.encode(signer.getEncoded())))
                .customParam("iat", System.currentTimeMillis() / 1000)
                .customParam("entitlement_class", "DEFAULT")
                .build();
        JWSObject jws = new JWSObject(header, new Payload(payload));
        jws.sign(new RSASSASigner(key));
        return jws.serialize();
    }

    /** The sample entitlement of the test resources, as a JSON tree to change before use. */
    public static ObjectNode entitlementJson() throws Exception {
        // Read from the classpath on every call, so callers can edit the returned tree freely.
        // Try-with-resources closes the stream.
        try (InputStream in = TestEntitlementTokens.class.getResourceAsStream("/entitlement.json")) {
            return (ObjectNode) EntitlementJwsDecoder.OBJECT_MAPPER.readTree(in);
        }
    }
}

package com.vmware.cis.license.entitlement.security.jws;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.Base64URL;
import com.vcf.clmsdk.lms.external.model.LicenseServerAsset;

import java.security.PublicKey;
import java.text.ParseException;
import java.util.Date;

/**
 * Verifies the signature of a host-scoped entitlement JWS.
 * <p>
 * The main difference between this class and the {@link EntitlementJwsSignatureVerifier} is
 * that this class receives the license server asset, from which the RSA public key JWK is
 * extracted.
 * <p>
 * Use case:
 * <pre>{@code
 * LicenseServerAsset licenseServerAsset = ...;
 * String entitlementJws = ...;
 * try {
 *      JWSObject jwsObject = JWSObject.parse(entitlementJws);
 *
 *      HostScopedEntitlementJwsSignatureVerifier
 *          .verify(jwsObject, licenseServerAsset);
 *      // Verification passed
 * } catch (JOSEException e) {
 *      // Verification failed
 * }
 * }</pre>
 */
public class HostScopedEntitlementJwsSignatureVerifier {

    /**
     * Verifies the signature of the given host-scoped entitlement JWS token represented as
     * {@code jwsObject} using a public key, extracted from the license server asset's public key
     * JWK.
     *
     * @param jwsObject           JWS object containing the host-scoped entitlement and its signature.
     * @param licenseServerAsset asset from which the public key JWK is extracted.
     * @throws NullPointerException if any of the mandatory parameters is null.
     * @throws JOSEException if any error while validating the signature occurred or the signature is invalid.
     */
    public static void verify(
            JWSObject jwsObject,
            LicenseServerAsset licenseServerAsset)
            throws JOSEException, ParseException, JsonProcessingException {
        // The key is rebuilt from the asset on every call. A null asset ends in
        // NullPointerException.
        PublicKey publicKey = parsePublicKey(licenseServerAsset);

        // If the header algorithm does not fit an RSA public key, the factory throws JOSEException
        // before any signature is checked.
        JWSVerifier jwsVerifier = new DefaultJWSVerifierFactory()
                .createJWSVerifier(jwsObject.getHeader(), publicKey);

        // The verifier is chosen by the algorithm in the JWS header
        if (!jwsObject.verify(jwsVerifier)) {
            // A signature mismatch is raised as JOSEException, so callers handle it the same way
            // as a key or algorithm failure.
            throw new JOSEException("Host-scoped Entitlement JWS signature is not valid.");
        }
    }

    private static PublicKey parsePublicKey(LicenseServerAsset licenseServerAsset)
            throws JOSEException, JsonProcessingException, ParseException {

        // The asset's public key is a JWK in JSON form. Malformed JSON raises
        // JsonProcessingException.
        JwkRsaPublicKey jwkRsaPublicKeyParameters = JwkPublicKeyParser.parse(
                licenseServerAsset.getPublicKey());

        return createRsaPublicKeyFromJwkParameters(jwkRsaPublicKeyParameters);
    }

    private static PublicKey createRsaPublicKeyFromJwkParameters(
            JwkRsaPublicKey jwkRsaPublicKey) throws ParseException, JOSEException {

        // n and e are base64url strings and are the only values the resulting PublicKey depends
        // on. A missing use defaults to signature, and a missing iat leaves the issue time unset.
        return new RSAKey.Builder(
                Base64URL.from(jwkRsaPublicKey.n()),
                Base64URL.from(jwkRsaPublicKey.e()))
                .keyID(jwkRsaPublicKey.kid())
                .keyUse(jwkRsaPublicKey.use() != null
                        ? KeyUse.parse(jwkRsaPublicKey.use())
                        : KeyUse.SIGNATURE)
                .issueTime(jwkRsaPublicKey.iat() != null
                        ? new Date(jwkRsaPublicKey.iat())
                        : null)
                .build()
                .toPublicKey();
    }

    /**
     * Holds only the JWK members read here. Any other member in the JSON is dropped by the mapper.
     */
    private record JwkRsaPublicKey(
            String n,
            String e,
            String use,
            String kid,
            Long iat) {}

    private static class JwkPublicKeyParser {
        /**
         * A separate mapper, configured the same way as the decoder's.
         */
        private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

        static {
            OBJECT_MAPPER.registerModule(new JavaTimeModule());
            // Extra JWK members, such as kty, are ignored rather than failing the parse.
            OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        static JwkRsaPublicKey parse(String jwkToken) throws JsonProcessingException {
            return OBJECT_MAPPER.readValue(jwkToken, new TypeReference<>() { });
        }
    }
}

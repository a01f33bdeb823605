package com.vmware.cis.license.entitlement.security.jws;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSObject;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsDecodeException;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsFormatException;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsPayloadParseException;
import com.vmware.cis.license.entitlement.security.jws.exception.JwsSecurityException;

import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides decoding and signature verification for Entitlement JWS.
 *
 * <p>Example of usage:
 * <pre>{@code
 * EntitlementJwsSignatureVerifier signatureVerifier = ...;
 *
 * EntitlementJwsDecoder entitlementJwsDecoder =
 *         new EntitlementJwsDecoder(signatureVerifier);
 *
 * try {
 *      Entitlement entitlement = entitlementJwsDecoder.decode(entitlementJwsToken);
 * } catch (JwsFormatException e) {
 *      // handle invalid JWS format
 * } catch (JwsPayloadParseException e) {
 *      // handle entitlement parsing error
 * } catch (JwsSecurityException e) {
 *      // handle JWS signature verification error
 * }
 * }</pre>
 */
public class EntitlementJwsDecoder {

    /**
     * Can be reused. Thread-safe.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Lets Jackson read java.time types. Without it, such fields fail to deserialize.
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        // Unknown payload properties are ignored, so payloads that carry extra fields still
        // decode.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private final EntitlementJwsSignatureVerifier entitlementJwsSignatureVerifier;

    /**
     * Constructs the decoder.
     *
     * @param entitlementJwsSignatureVerifier the signature verifier
     */
    public EntitlementJwsDecoder(EntitlementJwsSignatureVerifier entitlementJwsSignatureVerifier) {
        this.entitlementJwsSignatureVerifier = entitlementJwsSignatureVerifier;
    }

    /**
     * Decodes an entitlement JWS token into an Entitlement object and verifies the JWS signature.
     *
     * @param jwsToken the JWS token to decode
     * @return the Entitlement object.
     * @throws JwsDecodeException       if the token cannot be parsed, its payload cannot be read
     *         or its signature cannot be verified.
     * @throws IllegalArgumentException if jwsToken is blank.
     */
    public Entitlement decode(String jwsToken) throws JwsDecodeException, IllegalArgumentException {
        // Null, empty and whitespace-only tokens fail here with IllegalArgumentException instead
        // of reaching JWSObject.parse.
        if (StringUtils.isBlank(jwsToken)) {
            throw new IllegalArgumentException("JWS token cannot be null or blank");
        }
        try {
            JWSObject jwsObject = JWSObject.parse(jwsToken);
            String payload = jwsObject.getPayload().toString();
            // The payload is read before the signature check so the allocation id can be attached
            // to JwsSecurityException. A payload that does not map to Entitlement is reported as
            // JwsPayloadParseException, even if the signature is also bad.
            Entitlement entitlement = OBJECT_MAPPER.readValue(payload, Entitlement.class);
            try {
                entitlementJwsSignatureVerifier.verify(jwsObject);
                // The entitlement is returned only when verify completes without throwing.
                return entitlement;
            } catch (GeneralSecurityException | JOSEException e) {
                throw new JwsSecurityException(e, entitlement.getAllocationId());
            }
        } catch (ParseException e) {
            // The ParseException comes from JWSObject.parse: the token is not a well-formed JWS.
            throw new JwsFormatException(e);
        } catch (JacksonException e) {
            // Covers both malformed JSON and JSON that cannot be mapped to Entitlement.
            throw new JwsPayloadParseException(e);
        }
    }

}

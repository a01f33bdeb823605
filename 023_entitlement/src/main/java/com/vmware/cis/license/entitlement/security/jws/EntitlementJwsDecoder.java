/*
 * Turns a compact JWS token into an Entitlement. It parses the token, passes it to the injected
 * signature verifier, and reads the payload as JSON only after verification succeeds. Failures are
 * sorted by stage into format, security or payload-parsing exceptions. The shared mapper is
 * configured once when the class loads and is public, so other code can reuse the same settings.
 */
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

public class EntitlementJwsDecoder {

    /**
     * Registers JavaTimeModule for java.time fields and ignores unknown JSON properties, so extra
     * payload fields do not make decoding fail.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
    }

    private final EntitlementJwsSignatureVerifier entitlementJwsSignatureVerifier;

    public EntitlementJwsDecoder(EntitlementJwsSignatureVerifier entitlementJwsSignatureVerifier) {
        this.entitlementJwsSignatureVerifier = entitlementJwsSignatureVerifier;
    }

    /**
     * Null or blank input is rejected before parsing with IllegalArgumentException, which is not
     * wrapped in a JwsDecodeException.
     */
    public Entitlement decode(String jwsToken) throws JwsDecodeException, IllegalArgumentException {

        if (StringUtils.isBlank(jwsToken)) {
            throw new IllegalArgumentException("JWS token cannot be null or blank");
        }

        try {
            // Parse the JWS token and verify signature
            JWSObject jwsObject = JWSObject.parse(jwsToken);
            // Verification comes first, so if it throws, the payload is never deserialized.
            entitlementJwsSignatureVerifier.verify(jwsObject);

            // Deserialize the JWS payload
            String payload = jwsObject.getPayload().toString();
            return OBJECT_MAPPER.readValue(payload, Entitlement.class);

        } catch (ParseException e) {
            throw new JwsFormatException(e);
        } catch (GeneralSecurityException | JOSEException e) {
            throw new JwsSecurityException(e);
        } catch (JacksonException e) {
            throw new JwsPayloadParseException(e);
        }
    }
}

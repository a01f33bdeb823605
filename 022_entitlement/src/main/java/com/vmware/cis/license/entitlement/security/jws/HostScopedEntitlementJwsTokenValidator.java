package com.vmware.cis.license.entitlement.security.jws;

import com.broadcom.vcf.licenseserver.model.SignedEntitlement;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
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
import com.vmware.cis.license.entitlement.validation.EntitlementContentValidator;
import com.vmware.cis.license.entitlement.validation.HostScopedEntitlementContentValidator;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementValidationException;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates host-scoped entitlement JWS token.
 * <p>
 * The following steps are applied to a host-scoped entitlement:
 * <ol>
 * <li>The JWS is parsed and its payload is read as a signed entitlement, whose mandatory fields
 * are validated.
 * <li>The embedded entitlement JWS is decoded and its signature verified by
 * {@link EntitlementJwsDecoder}; then its mandatory fields and license server asset are validated
 * by {@link EntitlementContentValidator}.
 * <li>The signature of the host-scoped entitlement JWS is verified against the public key of the
 * embedded entitlement's license server asset.
 * </ol>
 * <p>
 * Use case:
 * <pre>{@code
 * HostScopedEntitlementJwsTokenValidator validator
 *      = new HostScopedEntitlementJwsTokenValidator(entitlementJwsDecoder);
 *
 * String hostScopedEntitlementJws = .....;
 * try {
 *      // host-scoped entitlement validation
 *      validator.validate(hostScopedEntitlementJws);
 * } catch (JwsDecodeException e) {
 *      // handle
 * } catch (EntitlementValidationException e) {
 *      // handle
 * }
 * }</pre>
 */
public class HostScopedEntitlementJwsTokenValidator {

    /**
     * Decodes the embedded entitlement and verifies its signature.
     */
    private final EntitlementJwsDecoder entitlementJwsDecoder;

    public HostScopedEntitlementJwsTokenValidator(EntitlementJwsDecoder entitlementJwsDecoder) {
        this.entitlementJwsDecoder = entitlementJwsDecoder;
    }

    public void validate(String jwsHostScopedEntitlementToken)
            throws JwsDecodeException, EntitlementValidationException,
            IllegalArgumentException {
        // Blank input fails with IllegalArgumentException before any parsing.
        if (StringUtils.isBlank(jwsHostScopedEntitlementToken)) {
            throw new IllegalArgumentException("JWS token cannot be null or blank");
        }

        try {
            JWSObject jwsObject = JWSObject.parse(jwsHostScopedEntitlementToken);
            // first extract entitlement, then validate, then verify signature.

            String payload = jwsObject.getPayload().toString();
            // The outer payload is a SignedEntitlement whose entitlement field holds the embedded
            // entitlement JWS string.
            SignedEntitlement signedEntitlement = SignedEntitlementParser.parse(payload);

            // Checked before the embedded token is decoded.
            HostScopedEntitlementContentValidator.validateMandatoryFields(signedEntitlement);

            // The embedded signature is verified here, so the asset used below comes from a
            // verified entitlement. Decode failures propagate from the decoder as thrown.
            Entitlement entitlement = entitlementJwsDecoder.decode(
                    signedEntitlement.getEntitlement());

            EntitlementContentValidator.validateMandatoryFields(entitlement);
            // The asset must pass validation before its key is used to check the outer signature.
            EntitlementContentValidator.validateLicenseServerAsset(entitlement);

            try {
                // The outer signature is checked last, with the key from the embedded
                // entitlement's asset. This ties the host-scoped token to that asset's key.
                HostScopedEntitlementJwsSignatureVerifier
                        .verify(jwsObject, entitlement.getLicenseServerAsset());
            } catch (JOSEException e) {
                // The allocation id comes from the embedded entitlement, because the outer payload
                // carries none of its own here.
                throw new JwsSecurityException(e, entitlement.getAllocationId());
            }
        } catch (ParseException e) {
            // The ParseException may come from JWSObject.parse or from building the RSA key. Both
            // are reported as format errors.
            throw new JwsFormatException(e);
        } catch (JsonProcessingException e) {
            // Covers the outer payload JSON and the asset's JWK JSON.
            throw new JwsPayloadParseException(e);
        }
    }

    private static class SignedEntitlementParser {
        /**
         * A separate mapper. Unknown SignedEntitlement properties are ignored.
         */
        private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

        static {
            OBJECT_MAPPER.registerModule(new JavaTimeModule());
            OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        static SignedEntitlement parse(String signedEntitlementString)
                throws JsonProcessingException {
            return OBJECT_MAPPER.readValue(signedEntitlementString, new TypeReference<>() { });
        }
    }

}

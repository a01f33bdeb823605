/*
 * Turns entitlement JSON into Entitlement objects, either from plain text or from a compact JWS
 * string, using one shared Jackson mapper. The signed variant parses the JWS, takes its payload as
 * text and passes it to the plain variant; only the payload is read here. On either path, blank
 * input (null, empty or whitespace only) is logged and rejected with IllegalArgumentException
 * before any parsing.
 */
package com.vmware.cis.license.entitlement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.nimbusds.jose.JWSObject;
import com.vcf.clmsdk.lms.external.model.Entitlement;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EntitlementParser {
    private static final Log _log = LogFactory.getLog(EntitlementParser.class);

    /**
     * Shared public mapper that the static block below configures once, when the class loads.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Lets java.time fields in the entitlement JSON deserialize.
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        // JSON properties with no matching field in Entitlement are skipped instead of failing the
        // read.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private EntitlementParser() {
        throw new IllegalStateException("Utility class");
    }

    public static Entitlement parseEntitlementString(String entitlement) throws JsonProcessingException {
        if (StringUtils.isBlank(entitlement)) {
            String errorMessage = "Entitlement must not be blank";
            _log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        return OBJECT_MAPPER.readValue(entitlement, Entitlement.class);
    }

    public static Entitlement parseSignedEntitlementString(String signedEntitlement) throws JsonProcessingException {
        if (StringUtils.isBlank(signedEntitlement)) {
            String errorMessage = "Entitlement must not be blank";
            _log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        try {
            JWSObject jwsObject = JWSObject.parse(signedEntitlement);
            return parseEntitlementString(jwsObject.getPayload().toString());
        } catch (ParseException ex) {
            String errorMessage = "The provided string is not a correct JWS string: " + signedEntitlement;
            _log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

}

/*
 * Tests the four static checks of EntitlementContentValidator directly on Entitlement objects,
 * without tokens or signatures. Each case edits a fresh copy of the sample JSON tree and maps it
 * with the decoder's shared ObjectMapper. The first test shows the unmodified sample passes the
 * mandatory fields, start date, policy and license server asset checks. The others change one
 * property at a time to trigger a specific exception. This includes expiry dates on either side of
 * the grace period that validatePolicy allows.
 */
package com.vmware.cis.license.entitlement.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vmware.cis.license.entitlement.security.jws.EntitlementJwsDecoder;
import com.vmware.cis.license.entitlement.security.jws.TestEntitlementTokens;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementExpiredException;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementFutureStartDateException;
import com.vmware.cis.license.entitlement.validation.exception.InvalidEntitlementPropertyValueException;
import com.vmware.cis.license.entitlement.validation.exception.MissingRequiredEntitlementPropertyException;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EntitlementContentValidatorTest {

    /**
     * Maps with EntitlementJwsDecoder.OBJECT_MAPPER, so property names follow that mapper's
     * configuration rather than a default one.
     */
    private static Entitlement entitlement(ObjectNode json) throws Exception {
        return EntitlementJwsDecoder.OBJECT_MAPPER.treeToValue(json, Entitlement.class);
    }

    @Test
    void acceptsCompleteCurrentEntitlement() throws Exception {
        Entitlement entitlement = entitlement(TestEntitlementTokens.entitlementJson());

        EntitlementContentValidator.validateMandatoryFields(entitlement);
        EntitlementContentValidator.validateStartDate(entitlement);
        EntitlementContentValidator.validatePolicy(entitlement);
        EntitlementContentValidator.validateLicenseServerAsset(entitlement);
    }

    @Test
    void refusesMissingOrInvalidProperties() throws Exception {
        ObjectNode json = TestEntitlementTokens.entitlementJson();
        ((ObjectNode) json.get("components").get(0)).remove("measure_usage");
        MissingRequiredEntitlementPropertyException missing = assertThrows(MissingRequiredEntitlementPropertyException.class,
                () -> EntitlementContentValidator.validateMandatoryFields(entitlement(json)));
        assertEquals(UUID.fromString("0b7e6a52-3c1d-4f7e-9a0b-5d2c8e1f4a66"), missing.getAllocationId());

        // A single space is refused as an invalid value, not as missing, so a blank name counts as
        // present but wrong.
        ObjectNode blankName = TestEntitlementTokens.entitlementJson().put("name", " ");
        assertThrows(InvalidEntitlementPropertyValueException.class,
                () -> EntitlementContentValidator.validateMandatoryFields(entitlement(blankName)));

        // asset_type must match exactly, so the lower-case vc is refused.
        ObjectNode lowerCaseAssetType = TestEntitlementTokens.entitlementJson().put("asset_type", "vc");
        assertThrows(InvalidEntitlementPropertyValueException.class,
                () -> EntitlementContentValidator.validateMandatoryFields(entitlement(lowerCaseAssetType)));

        // Only validateLicenseServerAsset is called, because that check is the one that reads the
        // asset.
        ObjectNode noAsset = TestEntitlementTokens.entitlementJson();
        noAsset.remove("license_server_asset");
        assertThrows(MissingRequiredEntitlementPropertyException.class,
                () -> EntitlementContentValidator.validateLicenseServerAsset(entitlement(noAsset)));
    }

    @Test
    void refusesFutureStartAndExpiryPastGracePeriod() throws Exception {
        // All dates derive from one UTC instant, so the day offsets below are measured from the
        // same now.
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        ObjectNode future = TestEntitlementTokens.entitlementJson().put("start_date", now.plusDays(1).toString());
        assertThrows(EntitlementFutureStartDateException.class,
                () -> EntitlementContentValidator.validateStartDate(entitlement(future)));

        ObjectNode json = TestEntitlementTokens.entitlementJson();
        // policies is edited in place as a single object, so both policy checks below use this one
        // tree.
        ObjectNode policy = (ObjectNode) json.get("policies");
        // An expiry 29 days past is still accepted, and 31 days past is refused below. The grace
        // period therefore ends somewhere between them, and the test does not pin the exact day.
        policy.put("expiration_date", now.minusDays(29).toString());
        EntitlementContentValidator.validatePolicy(entitlement(json));

        // Same tree with a new date; entitlement(json) maps it again after the edit.
        policy.put("expiration_date", now.minusDays(31).toString());
        assertThrows(EntitlementExpiredException.class, () -> EntitlementContentValidator.validatePolicy(entitlement(json)));
    }
}

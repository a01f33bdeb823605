/*
 * Checks a decoded LMS Entitlement before use and throws an EntitlementValidationException
 * subtype, tagged with the allocation id, on the first rule that fails. The public checks are
 * independent static calls. validateMandatoryFields checks the top-level fields for presence and
 * accepted values, then each component. The start date, policy expiry and license server asset
 * checks each test one concern. validateStartDate reads start_date without a null check, so it
 * relies on validateMandatoryFields having passed first.
 */
package com.vmware.cis.license.entitlement.validation;

import com.vcf.clmsdk.lms.external.model.Component;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vcf.clmsdk.lms.external.model.Policy;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementExpiredException;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementFutureStartDateException;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementValidationException;
import com.vmware.cis.license.entitlement.validation.exception.InvalidEntitlementPropertyValueException;
import com.vmware.cis.license.entitlement.validation.exception.MissingRequiredEntitlementPropertyException;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for LMS entitlement validation
 */
public final class EntitlementContentValidator {
    /**
     * Accepted asset_type codes, matched with equals, so case matters and "ac" is rejected.
     */
    private static final Set<String> VALID_ASSET_TYPES = new HashSet<>();
    /**
     * Accepted product_type strings, filled from the enum constant names BASE and ADDON; a new
     * enum constant is not accepted until it is also added in the static block.
     */
    private static final Set<String> VALID_PRODUCT_TYPES = new HashSet<>();

    static {
        VALID_ASSET_TYPES.add("AC");
        VALID_ASSET_TYPES.add("VC");

        VALID_PRODUCT_TYPES.add(EntitlementProductType.BASE.name());
        VALID_PRODUCT_TYPES.add(EntitlementProductType.ADDON.name());
    }

    private EntitlementContentValidator() {
        // Prevent instantiation
    }

    /**
     * Validates whether the mandatory fields of the {@link Entitlement} and its components are present.
     * @param entitlement
     * @throws EntitlementValidationException
     */
    public static void validateMandatoryFields(final Entitlement entitlement) throws EntitlementValidationException {
        // The id is read before it is validated so that every later exception carries it, even the
        // one for a null id. Checks run in this order and the first failure ends the call, so
        // fixing one field may surface the next.
        UUID allocationId = entitlement.getAllocationId();

        validateNonNull("allocation_id", allocationId, allocationId);
        // Only the exact string SUBSCRIPTION passes, and the exception message lists the accepted
        // values.
        validatePropertyAcceptedValues("entitlement_type", entitlement.getEntitlementType(), Collections.singletonList("SUBSCRIPTION"), allocationId);
        validateNotBlank("name", entitlement.getName(), allocationId);
        validatePropertyAcceptedValues("asset_type", entitlement.getAssetType(), VALID_ASSET_TYPES, allocationId);
        validateNotBlank("product_name", entitlement.getProductName(), allocationId);
        validateNotBlank("product_display_name", entitlement.getProductDisplayName(), allocationId);
        validatePropertyAcceptedValues("product_type", entitlement.getProductType(), VALID_PRODUCT_TYPES, allocationId);
        validateNonNull("start_date", entitlement.getStartDate(), allocationId);

        // Components are reached only after every top-level field has passed.
        validateComponents(entitlement.getComponents(), allocationId);
    }

    /**
     * Validates if the {@link Entitlement} start date
     * is in the future
     * @param entitlement
     * @throws EntitlementFutureStartDateException
     */
    public static void validateStartDate(final Entitlement entitlement) throws EntitlementFutureStartDateException {
        UUID allocationId = entitlement.getAllocationId();
        
        OffsetDateTime currentDateTime = OffsetDateTime.now(ZoneOffset.UTC);

        // Only a start strictly after now in UTC fails, and a start equal to now passes;
        // OffsetDateTime.isBefore throws on a null argument, so start_date must be set.
        if(currentDateTime.isBefore(entitlement.getStartDate())) {
            throw new EntitlementFutureStartDateException(allocationId);
        }
    }
    
    /**
     * Validates if the {@link Entitlement} policy expiration date, plus its ISO-8601 grace period,
     * has passed. No policy or no expiration date means it never expires.
     * @param entitlement
     * @throws EntitlementExpiredException
     */
    public static void validatePolicy(final Entitlement entitlement) throws EntitlementExpiredException {
        Policy policy = entitlement.getPolicies();
        if(policy == null || policy.getExpirationDate() == null) {
            return;
        }
        // A missing grace period counts as zero; Duration.parse takes ISO-8601 day and time forms
        // such as P7D or PT12H and throws an unchecked DateTimeParseException otherwise.
        Duration gracePeriod = Optional.ofNullable(policy.getGracePeriod()).map(Duration::parse).orElse(Duration.ZERO);
        // Example: an expiration ten days ago with grace P7D gives a deadline three days ago, so
        // this throws; with P14D the deadline lies four days ahead and the check passes, as does
        // reaching the deadline exactly.
        if(policy.getExpirationDate().plus(gracePeriod).isBefore(OffsetDateTime.now(ZoneOffset.UTC))) {
            throw new EntitlementExpiredException(entitlement.getAllocationId());
        }
    }

    /**
     * The asset is checked for null first because the next line dereferences it to check that the
     * public key is not blank.
     */
    public static void validateLicenseServerAsset(final Entitlement entitlement) throws MissingRequiredEntitlementPropertyException, InvalidEntitlementPropertyValueException {
        UUID allocationId = entitlement.getAllocationId();
        
        validateNonNull("license_server_asset", entitlement.getLicenseServerAsset(), allocationId);
        validateNotBlank("license_server_asset.public_key", entitlement.getLicenseServerAsset().getPublicKey(), allocationId);        
    }

    /**
     * Fails on a null or empty list, then checks the components in list order and stops at the
     * first bad one; the family is checked first because the later messages name the component by
     * it.
     */
    private static void validateComponents(final List<Component> components, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        validateListNonNullOrEmpty("components", components, allocationId);
        for(Component component : components) {
            validateNotBlank("component.component_family", component.getComponentFamily(), allocationId);
            validateNotBlank("component.edition_key", component.getEditionKey(), "Invalid Component: " + component.getComponentFamily(), allocationId);
            validateNonNull("component.measure_usage", component.getMeasureUsage(), "Invalid Component: " + component.getComponentFamily(), allocationId);
        }
    }

    private static void validateNotBlank(final String propertyName, final String propertyValue, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        validateNotBlank(propertyName, propertyValue, "String property cannot be empty", allocationId);
    }

    /**
     * Null is reported as missing, while an empty or whitespace-only value such as "  " is
     * reported as invalid with causeMessage.
     */
    private static void validateNotBlank(final String propertyName, final String propertyValue, final String causeMessage, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        if(propertyValue == null) {
            throw new MissingRequiredEntitlementPropertyException(propertyName, allocationId);
        }
        if(StringUtils.isBlank(propertyValue)) {
            throw new InvalidEntitlementPropertyValueException(propertyName, causeMessage, allocationId);
        }
    }

    private static <T> void validateNonNull(final String propertyName, final T propertyValue, final UUID allocationId) throws MissingRequiredEntitlementPropertyException {
        if(propertyValue == null) {
            throw new MissingRequiredEntitlementPropertyException(propertyName, allocationId);
        }
    }

    private static <T> void validateNonNull(final String propertyName, final T propertyValue, final String causeMessage, final UUID allocationId) throws MissingRequiredEntitlementPropertyException {
        if(propertyValue == null) {
            throw new MissingRequiredEntitlementPropertyException(propertyName, causeMessage, allocationId);
        }
    }


    /**
     * Null is reported as missing before membership is tested, so acceptedValues never sees null.
     */
    private static <T> void validatePropertyAcceptedValues(final String propertyName, final T propertyValue, final Collection<T> acceptedValues, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        validateNonNull(propertyName, propertyValue, allocationId);
        if(!acceptedValues.contains(propertyValue)) {
            throw new InvalidEntitlementPropertyValueException(propertyName, propertyValue, acceptedValues, allocationId);
        }
    }

    /**
     * Null gives a missing-property error with the cause "<name> cannot be null", and an empty
     * list gives an invalid-value error.
     */
    private static void validateListNonNullOrEmpty(final String propertyName, final List<?> propertyValue, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        validateNonNull(propertyName, propertyValue, propertyName + " cannot be null", allocationId);
        if(propertyValue.isEmpty()) {
            throw new InvalidEntitlementPropertyValueException(propertyName, propertyName + " cannot be an empty list.", allocationId);
        }
    }
}

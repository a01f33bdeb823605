/*
 * Checks an Entitlement's content and throws the first problem found as an
 * EntitlementValidationException subtype. validate checks fixed fields in order, then each
 * component, then the expiry policy. The private helpers turn a null value into
 * MissingRequiredEntitlementPropertyException and a blank or unaccepted value into
 * InvalidEntitlementPropertyValueException, naming the property by the label passed in. The only
 * state is the two accepted-value sets, filled once when the class loads, plus the UTC clock read
 * for expiry.
 */
package com.vmware.cis.license.entitlement.validation;

import com.vcf.clmsdk.lms.external.model.Component;
import com.vcf.clmsdk.lms.external.model.Entitlement;
import com.vcf.clmsdk.lms.external.model.Policy;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementExpiredException;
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

import org.apache.commons.lang3.StringUtils;

public final class EntitlementContentValidator {

  /**
   * Accepted asset_type values; membership uses exact, case-sensitive equality, so "ac" is
   * rejected.
   */
  private static final Set<String> VALID_ASSET_TYPES = new HashSet<>();
  private static final Set<String> VALID_PRODUCT_TYPES = new HashSet<>();

  static {
    VALID_ASSET_TYPES.add("AC");
    VALID_ASSET_TYPES.add("VC");

    VALID_PRODUCT_TYPES.add("BASE");
    VALID_PRODUCT_TYPES.add("ADDON");
  }

  private EntitlementContentValidator() {}

  /**
   * Checks run in a fixed order and stop at the first failure, so each call reports one problem;
   * field checks come before components, and expiry is checked last.
   */
  public static void validate(Entitlement entitlement) throws EntitlementValidationException {

    // every entitlement must be a subscription
    validatePropertyAcceptedValues(
        "entitlement_type",
        entitlement.getEntitlementType(),
        Collections.singletonList("SUBSCRIPTION"));

    validateNotBlank("name", entitlement.getName());
    validatePropertyAcceptedValues("asset_type", entitlement.getAssetType(), VALID_ASSET_TYPES);
    // Only presence is checked here; any non-null allocation id passes.
    validateNonNull("allocation_id", entitlement.getAllocationId());
    validateNotBlank("product_name", entitlement.getProductName());
    validateNotBlank("product_display_name", entitlement.getProductDisplayName());
    validatePropertyAcceptedValues("product_type", entitlement.getProductType(), VALID_PRODUCT_TYPES);

    // start date cannot be null for any entitlement
    validateNonNull("start_date", entitlement.getStartDate());

    validateComponents(entitlement.getComponents());
    validatePolicy(entitlement.getPolicies());
  }

  private static void validateComponents(List<Component> components)
      throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {

    validateListNonNullOrEmpty("components", components);

    // Components are checked in list order; the family is checked first so the later messages can
    // name it.
    for (Component component : components) {
      validateNotBlank("component.component_family", component.getComponentFamily());
      validateNotBlank("component.edition_key", component.getEditionKey(),
          "Invalid Component: " + component.getComponentFamily());
      validateNonNull("component.measure_usage", component.getMeasureUsage(),
          "Invalid Component: " + component.getComponentFamily());
    }
  }

  /**
   * A null policy, or one with no expiration date, never fails. Otherwise the grace period, an
   * ISO-8601 duration text such as "P30D", is added to the expiration date, and the entitlement is
   * rejected only once that later instant is before now in UTC. Grace text that Duration.parse
   * rejects throws an unchecked DateTimeParseException out of validate.
   */
  private static void validatePolicy(Policy policy) throws EntitlementExpiredException {

    if (policy == null) {
      return;
    }

    OffsetDateTime currentTime = OffsetDateTime.now(ZoneOffset.UTC);
    Duration gracePeriodDuration =
        Optional.ofNullable(policy.getGracePeriod()).map(Duration::parse).orElse(Duration.ZERO);
    OffsetDateTime expirationDateTime =
        Optional.ofNullable(policy.getExpirationDate()).map(d -> d.plus(gracePeriodDuration))
            .orElse(null);

    // An expiration exactly equal to now still passes, because isBefore is strict.
    if ((expirationDateTime != null) && (expirationDateTime.isBefore(currentTime))) {
      throw new EntitlementExpiredException("Entitlement has expired");
    }
  }

  private static void validateNotBlank(String propertyName, String propertyValue)
      throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {

    validateNotBlank(propertyName, propertyValue, "String property cannot be empty");
  }

  /**
   * Null counts as absent and raises the missing-property error; empty or whitespace-only text
   * such as "  " raises the invalid-value error carrying causeMessage.
   */
  private static void validateNotBlank(String propertyName, String propertyValue, String causeMessage)
      throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {

    if (propertyValue == null) {
      throw new MissingRequiredEntitlementPropertyException(propertyName);
    }

    if (StringUtils.isBlank(propertyValue)) {
      throw new InvalidEntitlementPropertyValueException(propertyName, causeMessage);
    }
  }

  private static <T> void validateNonNull(String propertyName, T propertyValue)
      throws MissingRequiredEntitlementPropertyException {

    if (propertyValue == null) {
      throw new MissingRequiredEntitlementPropertyException(propertyName);
    }
  }

  private static <T> void validateNonNull(String propertyName, T propertyValue, String causeMessage)
      throws MissingRequiredEntitlementPropertyException {

    if (propertyValue == null) {
      throw new MissingRequiredEntitlementPropertyException(propertyName, causeMessage);
    }
  }

  /**
   * Null is reported as missing before the accepted set is consulted; otherwise any value not
   * equal to a member, such as "addon" against BASE and ADDON, is rejected with the full accepted
   * list in the message.
   */
  private static <T> void validatePropertyAcceptedValues(
      String propertyName, T propertyValue, Collection<T> acceptedValues)
      throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {

    validateNonNull(propertyName, propertyValue);

    if (!acceptedValues.contains(propertyValue)) {
      throw new InvalidEntitlementPropertyValueException(propertyName, propertyValue, acceptedValues);
    }
  }

  /**
   * Null gives a missing-property error with cause "<name> cannot be null"; an empty list gives an
   * invalid-value error, so at least one element is required.
   */
  private static void validateListNonNullOrEmpty(String propertyName, List<?> propertyValue)
      throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {

    validateNonNull(propertyName, propertyValue, propertyName + " cannot be null");

    if (propertyValue.isEmpty()) {
      throw new InvalidEntitlementPropertyValueException(propertyName, propertyName + " cannot be an empty list.");
    }
  }
}

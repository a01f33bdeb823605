/*
 * Checks that a signed host-scoped entitlement carries its required fields. A null field throws
 * MissingRequiredEntitlementPropertyException and a blank string throws
 * InvalidEntitlementPropertyValueException, each tagged with the allocation id. The private
 * helpers repeat the presence rules of EntitlementContentValidator but test no accepted values.
 */
package com.vmware.cis.license.entitlement.validation;

import com.broadcom.vcf.licenseserver.model.SignedEntitlement;
import com.vmware.cis.license.entitlement.validation.exception.EntitlementValidationException;
import com.vmware.cis.license.entitlement.validation.exception.InvalidEntitlementPropertyValueException;
import com.vmware.cis.license.entitlement.validation.exception.MissingRequiredEntitlementPropertyException;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class HostScopedEntitlementContentValidator {

    /**
     * allocation_id is read before it is validated so every exception carries it; fields are
     * checked in this order and the first failure ends the call.
     */
    public static void validateMandatoryFields(final SignedEntitlement hostScopedEntitlement) throws EntitlementValidationException {
        UUID allocationId = hostScopedEntitlement.getAllocationId();

        validateNonNull("allocation_id", allocationId, allocationId);
        validateNotBlank("entitlement", hostScopedEntitlement.getEntitlement(), allocationId);
        validateNotBlank("id", hostScopedEntitlement.getId(), allocationId);
        validateNonNull("entitlement_id", hostScopedEntitlement.getEntitlementId(), allocationId);
        validateNonNull("type", hostScopedEntitlement.getType(), allocationId);
    }

    private static <T> void validateNonNull(final String propertyName, final T propertyValue, final UUID allocationId) throws MissingRequiredEntitlementPropertyException {
        if(propertyValue == null) {
            throw new MissingRequiredEntitlementPropertyException(propertyName, allocationId);
        }
    }

    private static void validateNotBlank(final String propertyName, final String propertyValue, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        validateNotBlank(propertyName, propertyValue, "String property cannot be empty", allocationId);
    }

    /**
     * Null counts as missing and a whitespace-only string as invalid, so the entitlement string
     * and id must each hold a non-space character.
     */
    private static void validateNotBlank(final String propertyName, final String propertyValue, final String causeMessage, final UUID allocationId) throws InvalidEntitlementPropertyValueException, MissingRequiredEntitlementPropertyException {
        if(propertyValue == null) {
            throw new MissingRequiredEntitlementPropertyException(propertyName, allocationId);
        }
        if(StringUtils.isBlank(propertyValue)) {
            throw new InvalidEntitlementPropertyValueException(propertyName, causeMessage, allocationId);
        }
    }
}

package com.vmware.cis.license.embedded.server.core.management.enforcement;

/**
 * Sports callback method that is invoked by LicenseComplianceEnforcer if there are licensed
 * products that have not complied with the license-usage limits.
 *
 * See more info in {@link LicenseComplianceEnforcer}
 *
 */
public interface LicenseComplianceEnforcementListener {
   
   /**
    * Handle violations of the license-usage limits by products. The method has to be implemented by
    * the caller.
    */
   void handleLicenseLimitsExceeded(ExceededLicenseLimitCostUnitDetails[] violations);
}

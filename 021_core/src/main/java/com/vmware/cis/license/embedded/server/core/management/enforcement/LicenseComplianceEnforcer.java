package com.vmware.cis.license.embedded.server.core.management.enforcement;

/**
 * LicenseComplianceEnforcer verifies if the license-usage limits for products are complied with. If
 * any of them is exceeded, it calls the method supplied by the caller. The exceeding amount of usage for a given
 * cost unit is provided as an argument to the called method. LicenseComplianceEnforcer automatically rechecks the
 * license usage limits when the last usage is removed, or replaced by users asset licenses.
 * LicenseComplianceEnforcer is responsible for the following integrity rule: any product's
 * license-usage surpluses are 0 if there isn't any license-usage limit violation for the product.
 *
 */
public interface LicenseComplianceEnforcer {

   /**
    * Verifies for possible license-usage limit violations and calls the supplied method if there
    * are any. If the method is not supplied, then just marks the respective license state of the
    * violating products as non-compliant and doesn't call the supplied method.
    */
   void checkForExceededLicenseLimits();
}

package com.vmware.cis.license.embedded.server.core.management.enforcement;

/**
 * Signals violation of the license-usage limits for cost units of products' usages.
 */
public class LicenseLimitEnforcementException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * validation details for the violations of the validation of the
    * cost-unit's-usage-limits for user assets consuming hard limited licenses.
    */
   ExceededLicenseLimitCostUnitDetails[] _limitViolations;

   /**
    * No message is passed to Exception, so getMessage() returns null. The stored violations array
    * is the only detail.
    */
   public LicenseLimitEnforcementException(ExceededLicenseLimitCostUnitDetails[] limitViolations) {
      _limitViolations = limitViolations;
   }

   public ExceededLicenseLimitCostUnitDetails[] getLimitViolations() {
      return _limitViolations;
   }
}

/*
 * Runs one compliance pass over the licenses known to the SystemManager. readLicenseUtilizations
 * picks the licenses that carry hard-enforced cost unit limits and fetches their utilizations. The
 * LicenseLimitEnforcer then compares usage with limits, and any violations it reports are passed
 * to the registered listeners. checkForExceededLicenseLimits is final, so subclasses can change
 * only how utilizations are read, as the concurrent variant does by locking around that step. Read
 * failures are logged and end the pass without notifying anyone.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.enforcement.ExceededLicenseLimitCostUnitDetails;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcementListener;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcer;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcementException;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcer;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of {@link LicenseComplianceEnforcer}
 */
public class LicenseComplianceEnforcerImpl implements LicenseComplianceEnforcer {
   private static Log _log =
         LogFactory.getLog(LicenseComplianceEnforcerImpl.class.getName());

   private final SystemManager _systemManager;
   private final LicenseLimitEnforcer _licenseLimitEnforcer;
   /**
    * Null until setEnforcementListeners is called; while it is null or empty, violations are still
    * found but nobody is told.
    */
   private LicenseComplianceEnforcementListener[] _enforcementListeners;

   public LicenseComplianceEnforcerImpl(SystemManager systemManager,
                                        LicenseLimitEnforcer licenseLimitEnforcer) {
      _systemManager = systemManager;
      _licenseLimitEnforcer = licenseLimitEnforcer;
   }

   public void setEnforcementListeners(
         LicenseComplianceEnforcementListener[] enforcementListeners) {
      _enforcementListeners = enforcementListeners;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void checkForExceededLicenseLimits() {

      // Stays null both when the read fails and when no license qualifies for a check, and either
      // way the limit check is skipped.
      LicenseUtilization[] currentLicenseUtilizations = null;
      try {
         // can throw manager exception
         currentLicenseUtilizations = readLicenseUtilizations();

      } catch (ManagementException e) {
         if (_log.isErrorEnabled()) {
            _log.error(
                  "Unable to obtain licenses utilization: ", e);
         }
      }

      // check the license limits
      //
      if (currentLicenseUtilizations != null) {
         try {
            _licenseLimitEnforcer.checkLicenseLimits(currentLicenseUtilizations);
         } catch (LicenseLimitEnforcementException e) {
            // Violations arrive only by exception; a check that passes returns normally and
            // produces no notification.
            onLicenseLimitExceeded(e.getLimitViolations());
         }
      }
   }

   LicenseUtilization[] readLicenseUtilizations()
         throws ManagementException {
      // Each returned license is tested with shouldCheckLicenseLimits, which rejects evaluation
      // and embedded OEM licenses and keeps those with at least one hard-enforced, non-zero limit.
      License[] licenses = _systemManager.searchLicenses(null);

      // Build up the set of licenses which should be checked for violations:
      // only licenses which contain cost units hard-enforced limits are included
      Set<URI> licenseIdsForLimitCheck = new HashSet<URI>();
      // Example: given an evaluation license, a license with only soft limits and one with a
      // hard-enforced cpuPackage limit of 16, only the third ID is collected; the set also drops a
      // repeated ID.
      for (License license : licenses) {
         if (_licenseLimitEnforcer.shouldCheckLicenseLimits(license, false)) {
            licenseIdsForLimitCheck.add(license.getId());
         }
      }

      // Fetch utilization only if there is at least one license that should be checked for violations.
      LicenseUtilization[] currentLicenseUtilizations = null;
      // Returns null rather than an empty array when nothing qualifies, and skips a utilization
      // query that would carry no IDs.
      if (!Util.isNullOrEmpty(licenseIdsForLimitCheck)) {
         currentLicenseUtilizations = _systemManager
               .searchLicenseUtilizations(new LicenseSearchSpecByIdsImpl(
                     licenseIdsForLimitCheck
                           .toArray(new URI[licenseIdsForLimitCheck.size()])));
      }
      return currentLicenseUtilizations;
   }

   private void onLicenseLimitExceeded(ExceededLicenseLimitCostUnitDetails[] limitViolations) {
      if (!Util.isNullOrEmpty(_enforcementListeners)) {
         // Listeners are called in array order with the same violations array; an unchecked
         // exception from one stops the rest from being called.
         for (LicenseComplianceEnforcementListener listener : _enforcementListeners) {
            listener.handleLicenseLimitsExceeded(limitViolations);
         }
      }
   }
}

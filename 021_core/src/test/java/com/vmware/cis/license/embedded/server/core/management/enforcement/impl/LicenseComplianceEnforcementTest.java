/*
 * Builds a vCenter subscription that limits vm to 4 under hard enforcement, registers one vCenter
 * asset, sets its usage and assigns the licence. The compliance check then runs once at the limit
 * and once over it. The limit enforcer is also called directly for a second asset against the
 * licence's current utilisation. A separate test checks which cost unit limits
 * filterCostUnitLimitsForEnforcement keeps.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.impl;

import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.addVcSubscription;
import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.assign;
import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.registerVc;
import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.setUsage;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.enforcement.ExceededLicenseLimitCostUnitDetails;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseComplianceEnforcementListener;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcementException;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The compliance check reads the licences with hard-enforced limits and their usage from the
 * system manager, lets the limit enforcer compare them and hands the violations to its listeners;
 * the enforcer refuses moving an asset onto a licence whose hard-enforced limit is exceeded.
 */
public class LicenseComplianceEnforcementTest {

   @Test
   public void exceededHardLimitIsReportedToListenersAndRefusesAssignment() throws Exception {
      SystemManagerImpl systemManager = SystemManagerFixture.systemManager(new InMemoryRepositoryImpl());
      // Limit 4 on the vm cost unit, with hardEnforced enforcement.
      License license = addVcSubscription(systemManager, "vc-sub", "vm", 4, "hardEnforced");
      URI vc = registerVc(systemManager, "vc-1", "scope-1");
      // Usage is set before assignment and equals the limit, so the first check must find nothing.
      setUsage(systemManager, vc, "vm", 4);
      assign(systemManager, vc, license.getId());

      List<ExceededLicenseLimitCostUnitDetails> reported = new ArrayList<>();
      LicenseLimitEnforcerImpl limitEnforcer = new LicenseLimitEnforcerImpl();
      LicenseComplianceEnforcerImpl enforcer = new LicenseComplianceEnforcerImpl(systemManager, limitEnforcer);
      // The listener collects every violation it receives, so reported only grows when a check
      // finds a violation.
      enforcer.setEnforcementListeners(new LicenseComplianceEnforcementListener[] {
            violations -> reported.addAll(Arrays.asList(violations)) });

      // Usage equal to the limit complies.
      enforcer.checkForExceededLicenseLimits();
      assertEquals(0, reported.size());

      // Raising usage to 5 exceeds the limit of 4 by one.
      setUsage(systemManager, vc, "vm", 5);
      enforcer.checkForExceededLicenseLimits();
      assertEquals(1, reported.size());
      assertEquals("vc-sub", reported.get(0).getLicenseName());
      assertEquals("vm", reported.get(0).getCostUnitId());
      assertEquals(5, reported.get(0).getCostUnitUsage());
      assertEquals(4, reported.get(0).getCostUnitLimit());

      // Moving another asset onto the licence at this usage is refused, naming that asset.
      LicenseUtilization[] utilizations = systemManager.searchLicenseUtilizations(
            new LicenseSearchSpecByIdsImpl(new URI[] { license.getId() }));
      // Only the id is set, because the id is what the violation reports.
      AssetEntity other = new AssetEntity();
      other.setId("vc-2");
      // The map pairs each asset with the licence it would move onto. An exceeded hard limit makes
      // the whole check throw.
      LicenseLimitEnforcementException refused = assertThrows(LicenseLimitEnforcementException.class,
            () -> limitEnforcer.checkHardEnforcedLicenseLimitsForLicenses(
                  Collections.singletonMap(other, license), utilizations));
      assertEquals(Arrays.asList("vc-2"), refused.getLimitViolations()[0].getAssetIds());
   }

   @Test
   public void onlyNonZeroLimitsOfTheEnforcedKindCount() {
      CostUnitLimit soft = new CostUnitLimitImpl(new CostUnitImpl("vm"), 10, "softEnforced");
      CostUnitLimit zero = new CostUnitLimitImpl(new CostUnitImpl("host"), 0, "hardEnforced");
      CostUnitLimit manyCpus = new CostUnitLimitImpl(new CostUnitImpl("cpuPackage"), 1500, "hardEnforced");
      CostUnitLimit cpus = new CostUnitLimitImpl(new CostUnitImpl("cpuPackage"), 1000, "hardEnforced");
      CostUnitLimit[] limits = { soft, zero, manyCpus, cpus };

      // With true, the soft limit, the zero limit and the 1500 cpuPackage limit are all left out,
      // leaving only the 1000 cpuPackage limit.
      assertArrayEquals(new CostUnitLimit[] { cpus },
            LicenseLimitEnforcerImpl.filterCostUnitLimitsForEnforcement(limits, true));
      // With false, only the zero limit is dropped, and the remaining limits keep their input
      // order.
      assertArrayEquals(new CostUnitLimit[] { soft, manyCpus, cpus },
            LicenseLimitEnforcerImpl.filterCostUnitLimitsForEnforcement(limits, false));
   }
}

/*
 * Runs the account report sync manager against a ManagementFixture store holding one subscription
 * licence. Preview builds a report from CSV bytes and compares it with the stored licences, and a
 * report without a key column fails as a report error instead. A sync spec that removes the stored
 * licence is then performed, and the last sync info is read back. The sync manager and the system
 * manager share the fixture's storage DAO, so a removal made by sync shows up in the system
 * manager's search.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.common.domain.myvmware.LicenseReportUtil;
import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncContextImpl;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncSpecImpl;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Account report sync on the licence store: the preview reads the uploaded report (its keys are
 * refused by the key checker, so nothing new is offered), and a sync removing a licence is recorded.
 */
public class MyVMwareSyncTest {

   @Test
   public void previewReadsTheReportAndSyncIsRecorded() throws Exception {
      // One subscription is stored first, so the preview's inventory total is 1.
      ManagementFixture fixture = new ManagementFixture(new InMemoryRepositoryImpl());
      License licence = fixture.systemManager.addLicenses(
            new LicenseAddSpec[] { ManagementFixture.subscription("cloud subscription") })[0];
      MyVMwareSyncManagerImpl sync = new MyVMwareSyncManagerImpl(fixture.systemManager, fixture.storageDao);

      // One header and one data row. The key is refused by the key checker, and the row's
      // expiration value yields the single report error invalidDateError.
      MyVMwareSyncPreviewResult preview = sync.previewMyVMwareSync(LicenseReportUtil.buildMyVMwareLicenseReport(
            "License Key,Expiration Date\nAAAAA-BBBBB-CCCCC-DDDDD-EEEEE,31/01/2030\n".getBytes(StandardCharsets.UTF_8)));
      assertEquals(1, preview.getInventoryLicensesTotal());
      // No new licence is offered, because the report's only key cannot be decoded.
      assertEquals(0, preview.getNewLicenses().length);
      assertArrayEquals(new String[] { "invalidDateError" }, preview.getMyVMwareReportErrors());
      // A report with no key column does not produce a preview result with errors; it raises an
      // exception whose reason is REPORT_ERROR.
      MyVMwareSyncPreviewException noKeys = assertThrows(MyVMwareSyncPreviewException.class, () -> sync.previewMyVMwareSync(
            LicenseReportUtil.buildMyVMwareLicenseReport("Product\nvSphere\n".getBytes(StandardCharsets.UTF_8))));
      assertEquals(MyVMwareSyncPreviewException.ReasonType.REPORT_ERROR, noKeys.getReasonType());

      MyVMwareSyncSpec spec = new MyVMwareSyncSpecImpl();
      spec.setLicensesToRemove(new URI[] { licence.getId() });
      // Only the username is set in the context; it is read back from the last sync info at the
      // end.
      spec.setMyVMwareSyncContext(new MyVMwareSyncContextImpl("admin", null, null, null));
      MyVMwareSyncInfo info = sync.performMyVMwareSync(spec);
      assertEquals(1, info.getLicensesRemovedTotal());
      assertEquals(0, fixture.systemManager.searchLicenses(null).length);
      // The last sync info keeps the context it was given, so the username comes back unchanged.
      assertEquals("admin", sync.queryLastMyVMwareSyncInfo().getMyVMwareSyncContext().getUsername());
   }
}

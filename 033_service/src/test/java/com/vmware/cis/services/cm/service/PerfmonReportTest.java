/*
 * Makes one vmomi call, retrieveLocalSite as "user", then fetches the plain-text report at
 * /perfmon and expects that method's name in it.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.SiteManager;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** In the started server: calls of the managed objects are counted and reported at /perfmon. */
class PerfmonReportTest {

   @Test
   void reportCountsManagedObjectCalls() throws Exception {
      CmServer cm = CmServer.get();
      ClientFutureImpl<Folder> site = new ClientFutureImpl<>();
      cm.client("user").getSubManager(SiteManager.class).retrieveLocalSite(site);
      // Waiting for the future ensures the call has completed before the report is read.
      site.get();
      String report = IOUtils.toString(new URL("http://localhost:" + cm.vmomiPort + "/perfmon"), StandardCharsets.UTF_8);
      // The whole report is the failure message, so a miss shows what was counted.
      assertTrue(report.contains("retrieveLocalSite"), report);
   }
}

/*
 * Checks the CM's own registry entry. lookupComponentManager must return an entry whose SDK
 * endpoint is the server's vmomi URI. Building a new SelfRegistration over a fresh
 * LsVmomiSiteStore, as a restart would, must reuse the same service id. The registry must then
 * hold exactly one CM entry.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.services.cm.service.impl.LsVmomiSiteStore;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;

import org.junit.jupiter.api.Test;

/** The started CM registers itself (SelfRegistration); a restart keeps its one entry. */
class SelfRegistrationTest {

   @Test
   void cmFindsItselfAndRestartUpdatesTheSameEntry() throws Exception {
      CmServer cm = CmServer.get();
      ComponentManagerClient client = cm.client("user");
      // The false argument is passed through as given.
      ServiceInfo self = client.lookupComponentManager(false);
      assertEquals(cm.vmomiUri(), RegUtil.findFirstEndPointOfType(self.getServiceEndPoints(),
            CommonEndPointType.SDK.endPointType()).getUrl());

      // A restart builds the site store and the self-registration again, as cm-spring.xml does
      assertEquals(self.getServiceId(),
            new SelfRegistration(new LsVmomiSiteStore(new SecurityAgent())).getCmServiceId());
      // A restart that registered again instead of updating would leave two CM entries here.
      assertEquals(1, client.lookup(new SearchCriteriaImpl(CisServiceType.CM.getServiceType(), null, null, null, null)).length);
   }
}

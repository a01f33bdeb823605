package com.vmware.cis.license.server.common.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.cis.license.embedded.server.core.management.maint.AssetsInventoryMaintainer;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.vim.binding.cis.license.Asset;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The asset inventory maintainer of the started licence service: a run drops the assets of scopes
 * (nodes) no longer registered in the lookup service and keeps the others.
 */
class AssetInventoryMaintenanceServiceTest {

   @Test
   void maintenanceRunDropsAssetsOfNodesGoneFromLookupService() throws Exception {
      LicenseServer server = LicenseServer.get();
      SystemManagerImpl systemManager = server.context().getBean(SystemManagerImpl.class);
      String liveNode = new VmAfClient("localhost").getLDU(); // the node the sign-in service is registered on
      SystemManagerFixture.registerVc(systemManager, "vc-live", liveNode);
      SystemManagerFixture.registerVc(systemManager, "vc-gone", "node-gone");
      try {
         server.context().getBean("assetsInventoryMaintainer", AssetsInventoryMaintainer.class)
               .cleanupAssetsInventory();
         assertEquals(List.of("vc-live"), instanceIds(systemManager.searchAssets(null)));
      } finally {
         systemManager.unregisterAssetsByScopeIds(new String[] { liveNode, "node-gone" });
      }
   }

   private static List<String> instanceIds(Asset[] assets) {
      List<String> ids = new ArrayList<>();
      for (Asset asset : assets) {
         ids.add(asset.getInfo().getInstanceId());
      }
      return ids;
   }
}

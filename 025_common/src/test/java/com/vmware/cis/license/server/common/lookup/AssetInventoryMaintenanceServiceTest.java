package com.vmware.cis.license.server.common.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.embedded.server.common.service.Service;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.impl.ProductConstants;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The asset inventory maintenance of the started licence service: a run drops the assets of scopes
 * (nodes) no longer registered in the lookup service and keeps the others.
 */
class AssetInventoryMaintenanceServiceTest {

   @Test
   void maintenanceRunDropsAssetsOfNodesGoneFromLookupService() throws Exception {
      LicenseServer server = LicenseServer.get();
      SystemManager systemManager = server.context().getBean("systemManager", SystemManager.class);
      String liveNode = new VmAfClient("localhost").getLDU(); // the node the sign-in service is registered on
      register(systemManager, "vc-live", liveNode);
      register(systemManager, "vc-gone", "node-gone");
      try {
         Service maintenance = server.context().getBean("assetInventoryMaintainerService", Service.class);
         maintenance.stop();
         maintenance.start(); // runs once at once

         List<String> left = null;
         for (int i = 0; i < 100; i++) {
            left = instanceIds(systemManager.searchAssets(null));
            if (!left.contains("vc-gone")) {
               break;
            }
            Thread.sleep(100);
         }
         assertEquals(List.of("vc-live"), left);
      } finally {
         systemManager.unregisterAssetsByScopeIds(new String[] { liveNode, "node-gone" });
      }
   }

   private static void register(SystemManager systemManager, String instanceId, String scopeId) throws Exception {
      AssetRegisterSpecImpl spec = new AssetRegisterSpecImpl();
      spec.setInstanceId(instanceId);
      spec.setScopeId(scopeId);
      spec.setName(instanceId);
      spec.setProductFamily(new ProductFamilyImpl(ProductConstants.VIRTUAL_CENTER_PRODUCT_NAME, "7.0"));
      spec.setVersion("7.0");
      systemManager.registerAsset(spec);
   }

   private static List<String> instanceIds(Asset[] assets) {
      List<String> ids = new ArrayList<>();
      for (Asset asset : assets) {
         ids.add(asset.getInfo().getInstanceId());
      }
      return ids;
   }
}

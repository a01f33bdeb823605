/*
 * Checks that the assets inventory maintainer unregisters assets whose scope is missing from the
 * topology it is given, and keeps the others. Three vCenters are registered in three scopes, and
 * the topology supplier lists one of those scopes plus one that holds no assets.
 */
package com.vmware.cis.license.embedded.server.core.management.maint.impl;

import static com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture.registerVc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.vim.binding.cis.license.Asset;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * Assets whose scope is no longer in the topology are unregistered; the others stay.
 */
public class AssetsInventoryMaintenanceTest {

   @Test
   public void assetsOfScopesGoneFromTheTopologyAreUnregistered() throws Exception {
      SystemManagerImpl systemManager = SystemManagerFixture.systemManager(new InMemoryRepositoryImpl());
      registerVc(systemManager, "vc-1", "scope-1");
      registerVc(systemManager, "vc-2", "scope-2");
      registerVc(systemManager, "vc-3", "scope-3");

      // The supplier returns scope-2 and scope-9. Assets in scope-1 and scope-3 go; scope-9 has no
      // assets, so naming it changes nothing.
      new AssetsInventoryMaintainerImpl(() -> new HashSet<>(Arrays.asList("scope-2", "scope-9")), systemManager)
            .cleanupAssetsInventory();

      Asset[] left = systemManager.searchAssets(null);
      assertEquals(1, left.length);
      assertEquals("vc-2", left[0].getInfo().getInstanceId());
      // The stored scope ids shrink along with the assets, leaving only scope-2.
      assertEquals(Arrays.asList("scope-2"), Arrays.asList(systemManager.queryAssetScopeIds()));
   }
}

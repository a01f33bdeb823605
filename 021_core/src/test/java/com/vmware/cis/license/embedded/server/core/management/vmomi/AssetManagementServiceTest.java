/*
 * Drives asset management through its managed object, layered on an AssetManagerImpl over a
 * ManagementFixture system manager. A host is registered, found by id and by its identifier of
 * instance id and scope, renamed with a cost unit usage attached, and unregistered, after which a
 * lookup by id raises NotFoundFault.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.AssetManagerImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * Asset management through its managed object: register, find, update and unregister an asset.
 */
public class AssetManagementServiceTest {

   @Test
   public void assetIsRegisteredFoundUpdatedAndUnregistered() {
      // The service wraps an asset manager that wraps the fixture's system manager, so the calls
      // below go through all three layers to one in-memory store.
      AssetManagementServiceMoImpl service = new AssetManagementServiceMoImpl(new AssetManagerImpl(
            new ManagementFixture(new InMemoryRepositoryImpl()).systemManager));
      URI hostId = service.registerAsset(ManagementFixture.asset("host-1", "vc-1", ManagementFixture.FAMILY));

      // The identifier pairs the instance id with the scope id, matching what the register spec
      // set.
      assertEquals(hostId, service.searchAssetByIdentifier(new AssetIdentifierImpl("host-1", "vc-1")).getId());
      AssetUpdateSpec update = new AssetUpdateSpecImpl();
      update.setName("renamed host");
      // Along with the new name, the update reports a usage of 2 cpuPackage units.
      update.setCostUnitsUsage(new CostUnitUsage[] { new CostUnitUsageImpl(new CostUnitImpl("cpuPackage"), 2) });
      service.updateAsset(hostId, update);
      assertEquals("renamed host", service.searchAsset(hostId).getInfo().getName());

      service.unregisterAsset(hostId);
      // Once the asset is unregistered, a lookup by its id raises NotFoundFault rather than
      // returning nothing.
      assertThrows(NotFoundFault.class, () -> service.searchAsset(hostId));
   }
}

/*
 * Checks that a host profile, queried through a connection that wraps an in-memory vCenter
 * provider with the vCenter custom property repositories, reports two derived values.
 * HostProfile/vCenterName should be the uiDisplayName of the folder its rootFolder points at.
 * HostProfile/cluster should be the clusters whose hp property points at the profile. The test
 * runs one query against the wrapped connection and reads its first item.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.internal.adapters.vcenter.VcenterCustomPropertyRepositories;
import com.vmware.cis.data.internal.provider.InMemoryDataProvider;
import com.vmware.cis.data.internal.provider.ext.VimExtensionConnectionSupplier;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import org.junit.jupiter.api.Test;

/**
 * The host profile properties the vCenter provider adds through its custom property
 * repositories: the vCenter name read from the root folder and the clusters pointing at the
 * profile.
 */
public class HostProfileExtendedDataModelTest {

   @Test
   public void hostProfileGetsVcenterNameAndClustersThroughRelationships() {
      ManagedObjectReference profile = new ManagedObjectReference("HostProfile", "hp-1");
      ManagedObjectReference root = new ManagedObjectReference("Folder", "group-d1");
      ManagedObjectReference cluster = new ManagedObjectReference("ClusterComputeResource", "domain-c7");
      InMemoryDataProvider vc = new InMemoryDataProvider("vc")
            .model("HostProfile", "rootFolder").row("HostProfile", profile, "rootFolder", root)
            .model("Folder", "uiDisplayName").row("Folder", root, "uiDisplayName", "vc-01")
            .model("ClusterComputeResource", "hp")
            .row("ClusterComputeResource", cluster, "hp", profile)
            .row("ClusterComputeResource", new ManagedObjectReference("ClusterComputeResource", "domain-c8"));
      DataProvider extended = new VimExtensionConnectionSupplier(vc, vc.getSchema(), null, "vim",
            VcenterCustomPropertyRepositories.VIM_CUSTOM_PROP_REPOSITORIES, null).getConnection();

      ResourceItem item = extended.executeQuery(Query.Builder
            .select("HostProfile/vCenterName", "HostProfile/cluster").from("HostProfile").build())
            .getItems().get(0);

      assertEquals("vc-01", item.get("HostProfile/vCenterName"));
      // The cluster property comes back as an array, so it is cast to Object[] and compared
      // element by element.
      assertArrayEquals(new ManagedObjectReference[] { cluster }, (Object[]) item.get("HostProfile/cluster"));
   }
}

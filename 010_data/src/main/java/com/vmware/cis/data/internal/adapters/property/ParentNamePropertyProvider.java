/*
 * Supplies the Datacenter parentName property: for each key, the name of that entity, using the
 * vCenter name when the key equals the root folder reference. fetchPropertyValues builds one
 * content accessor from the vlsiClient and reads the root folder reference once. It then compares
 * each key with that reference and reads the other names through ManagedEntity stubs.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.internal.adapters.vcenter.VcenterServiceInstanceContentAccessor;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ParentNamePropertyProvider implements BackCompatPropertyProvider {

   private static final String DC = "Datacenter";
   private static final String PARENT_NAME_PATH = "/parentName";

   private static final String DC_PARENT_NAME = DC + PARENT_NAME_PATH;

   private static final Collection<String> PROPERTY =
         Arrays.asList(DC_PARENT_NAME);

   /**
    * Fetches the vCenter name on the first getName call and reuses it while non-null, so several
    * root-folder keys cost one lookup.
    */
   private static class VCenterName {
      private VcenterServiceInstanceContentAccessor _accessor;
      private String _name;

      public VCenterName(VcenterServiceInstanceContentAccessor accessor) {
         _accessor = accessor;
      }

      public String getName() {
         if (_name == null) {
            _name = _accessor.getVCenterName();
         }

         return _name;
      }
   }

   @Override
   public Collection<String> getProperties() {
      return PROPERTY;
   }

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
                                                  Collection<Object> keys,
                                                  DataProvider provider,
                                                  Client vlsiClient) {
      assert properties != null;
      assert properties.size() == 1;
      assert properties.contains(DC_PARENT_NAME);


      VcenterServiceInstanceContentAccessor contentAccessor =
            new VcenterServiceInstanceContentAccessor(vlsiClient);
      // The cache is created per call, so a name is never reused across calls.
      VCenterName vCenterName = new VCenterName(contentAccessor);
      // The root folder reference is read once, before the loop, and compared with every key.
      ManagedObjectReference rootFolderMoRef =
            contentAccessor.getServiceInstanceContent().getRootFolder();
      List<String> parentNameList = new ArrayList<String>(keys.size());
      for (Object key : keys) {
         // Keys must be ManagedObjectReference; with assertions off, other types fail on the cast
         // below with ClassCastException.
         assert key instanceof ManagedObjectReference;
         ManagedObjectReference moRef = (ManagedObjectReference) key;
         if (moRef.equals(rootFolderMoRef)) {
            parentNameList.add(vCenterName.getName());
         } else {
            // Non-root keys each get their own stub, and their names are read one key at a time.
            ManagedEntity parent = VlsiClientUtil.createStub(
                  vlsiClient, ManagedEntity.class, moRef);
            parentNameList.add(parent.getName());
         }
      }

      // The result is a single column whose names are in the same order as the keys.
      List<Collection<?>> propertyValues = new ArrayList<Collection<?>>();
      propertyValues.add(parentNameList);
      return propertyValues;
   }
}

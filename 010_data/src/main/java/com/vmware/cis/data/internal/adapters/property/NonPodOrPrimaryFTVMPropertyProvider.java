/*
 * Computes, for each requested Folder key, the folder's allNormalVMOrPrimaryFTVMForVMFolder VM
 * list with VMs whose isPodVM is true removed. fetchPropertyValues first queries the folders for
 * that list. Only when the constructor flag is set does it query which of those VMs have isPodVM
 * true; otherwise the removal set is empty and the lists pass through unchanged. The filtered
 * lists are then reordered to follow the requested keys and returned as a single property column.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The provider gets the non-POD VMs or primary FT VMs for the specified Folders.
 */
public final class NonPodOrPrimaryFTVMPropertyProvider implements BackCompatPropertyProvider {

   private static final String FOLDER = "Folder";
   /**
    * FD_NORMAL_OR_PRIMARY_FT_VM is the property actually read from the provider, while the served
    * FD_NON_POD_OR_PRIMARY_FT_VM is derived from it.
    */
   private static final String FD_NORMAL_OR_PRIMARY_FT_VM =
         FOLDER + "/" + "allNormalVMOrPrimaryFTVMForVMFolder";
   private static final String FD_NON_POD_OR_PRIMARY_FT_VM =
         FOLDER + "/" + "allNonPodVMOrPrimaryFTVMForVMFolder";
   private static final String VM = "VirtualMachine";
   private static final String VM_IS_POD_VM =
         VM + "/" + "isPodVM";

   private static final Collection<String> PROPERTY =
         Collections.singletonList(FD_NON_POD_OR_PRIMARY_FT_VM);

   /**
    * This flag decides whether the second, isPodVM query runs at all.
    */
   private final boolean _wcpAvailable;

   public NonPodOrPrimaryFTVMPropertyProvider(boolean wcpAvailable) {
      _wcpAvailable = wcpAvailable;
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
      // Callers must request exactly this one property and pass at least one folder key.
      assert properties != null;
      assert properties.size() == 1;
      assert properties.contains(FD_NON_POD_OR_PRIMARY_FT_VM);
      assert !keys.isEmpty();

      ResultSet vmsByFolderResult = executeVmsByFolderQuery(provider, keys);
      // When the flag is false, ResultSet.EMPTY_RESULT stands in for the second query, so nothing
      // is removed.
      ResultSet podVms = _wcpAvailable ?
            executePodVmsQuery(provider, vmsByFolderResult) :
            ResultSet.EMPTY_RESULT;
      Map<Object, List<Object>> folderVmsByFolder =
            createFolderVmsByFolder(vmsByFolderResult, podVms);
      return createResult(keys, folderVmsByFolder);
   }

   private static ResultSet executeVmsByFolderQuery(DataProvider provider,
                                                    Collection<Object> folderKeys) {
      Query normalVMsQuery =
            Query.Builder.select(FD_NORMAL_OR_PRIMARY_FT_VM)
            .from(FOLDER)
            .where("@modelKey",
                   PropertyPredicate.ComparisonOperator.IN,
                   folderKeys)
            .build();
      return provider.executeQuery(normalVMsQuery);
   }

   /**
    * Each folder's property value is cast to Object[]. Collecting into a LinkedHashSet means a VM
    * listed under two folders appears once in the IN list.
    */
   private static ResultSet executePodVmsQuery(DataProvider provider, ResultSet normalVMs) {
      Set<Object> vmKeysSet = new LinkedHashSet<Object>();
      for (ResourceItem folder : normalVMs.getItems()) {
         vmKeysSet.addAll(Arrays.asList((Object[]) folder.get(FD_NORMAL_OR_PRIMARY_FT_VM)));
      }
      // No properties are selected because only the keys of matching VMs are used, through
      // ResultSetUtil.getKeys.
      Query podVmsQuery =
            Query.Builder.select()
            .from(VM)
            .where(
               new PropertyPredicate(
                  "@modelKey",
                  PropertyPredicate.ComparisonOperator.IN,
                  vmKeysSet),
               new PropertyPredicate(
                  VM_IS_POD_VM,
                  PropertyPredicate.ComparisonOperator.EQUAL,
                  true))
            .build();
      return provider.executeQuery(podVmsQuery);
   }

   private static Map<Object, List<Object>> createFolderVmsByFolder(ResultSet folderVms,
                                                                    ResultSet vmsToRemove) {
      List<ResourceItem> folderResultItems = folderVms.getItems();
      // These are the keys of VMs that had isPodVM equal to true, or none when the empty result
      // was passed.
      List<Object> vmsToRemoveList = ResultSetUtil.getKeys(vmsToRemove);
      Map<Object, List<Object>> folderVmByFolder =
            new LinkedHashMap<Object, List<Object>>(folderResultItems.size());
      for (ResourceItem folder : folderResultItems) {
         // The fixed-size Arrays.asList view is copied into a LinkedList so that removeAll can
         // change it. For example, folder [vm-1, vm-2, vm-3] with removal set [vm-2] becomes
         // [vm-1, vm-3].
         List<Object> vms = new LinkedList<Object>(Arrays.asList((Object[]) folder.get(FD_NORMAL_OR_PRIMARY_FT_VM)));
         vms.removeAll(vmsToRemoveList);
         folderVmByFolder.put(folder.getKey(), vms);
      }
      return folderVmByFolder;
   }

   private static List<Collection<?>> createResult(Collection<Object> keys,
                                                   Map<Object, List<Object>> vmsByFolder) {
      // Values follow the order of keys, not the result order. A key with no folder row in the
      // result gets a null entry.
      List<Collection<?>> folders = new ArrayList<Collection<?>>(keys.size());
      for (Object key : keys) {
         folders.add(vmsByFolder.get(key));
      }

      // The outer list has one entry per requested property, which is a single property here; the
      // inner list holds one value per key.
      return Collections.singletonList(folders);
   }
}

package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.vm.FileLayoutEx;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.exception.InternalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Back-compat provider responsible for providing <b>VirtualMachine/layoutDatastores</b> property.
 */
public class LayoutDatastoresPropertyProvider implements BackCompatPropertyProvider {

   /**
    * A zero-length array cannot be modified, so one instance is shared by all empty results.
    */
   private static final ManagedObjectReference[] EMPTY_MOR_ARRAY = new ManagedObjectReference[0];

   private static final String VM = "VirtualMachine";
   private static final String LAYOUT_DATASTORES = "layoutDatastores";
   private static final String VM_LAYOUT_DATASTORES = VM + "/" + LAYOUT_DATASTORES;
   private static final String VM_LAYOUT_EX = VM + "/layoutEx";
   private static final String DATASTORE = "Datastore";
   private static final String DATASTORE_NAME = DATASTORE + "/name";

   private static final Collection<String> _properties;
   static {
      List<String> properties = new ArrayList<String>();
      properties.add(VM_LAYOUT_DATASTORES);
      _properties = Collections.unmodifiableList(properties);
   }

   @Override
   public Collection<String> getProperties() {
      return _properties;
   }

   /**
    * Computes the datastores holding the non-swap files of the layoutEx of
    * each of the given virtual machines.
    */
   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
         Collection<Object> vmKeys, DataProvider provider, Client vlsiClient) {
      // 0. Assuming only a very maximum of 1 property could be requested with this provider.
      assert properties != null;
      // Exactly one property per call. The result below is always a single collection.
      assert properties.size() == 1;
      // 1. Assuming the only property that could be requested from this provider is the
      // VirtualMachine/layoutDatastores property.
      assert properties.contains(VM_LAYOUT_DATASTORES);
      // 2. Assuming a non-empty vmKeys collection is provided
      assert vmKeys != null;
      assert !vmKeys.isEmpty();
      // 3. Assuming the provider is provided with DataProvider
      assert provider != null;

      // STEP 1: Obtain "VirtualMachine/layoutEx" for the all provided objects.
      ResultSet vmsLayoutEx =
            provider.executeQuery(Query.Builder.select(VM_LAYOUT_EX).from(new String[] {VM})
                  .where("@modelKey",
                        PropertyPredicate.ComparisonOperator.IN, vmKeys).build());

      // STEP 2: Extracting the information from the obtained query result regarding the layoutEx
      Set<String> layoutDatastoreNames = new HashSet<String>();
      // Note: layoutDatastoreNamesByVm could map some of the keys in vmKeys to NULL value
      // indicating that there are no datastores to be returned for those VMs.
      Map<Object, Collection<String>> layoutDatastoreNamesByVm =
            getLayoutDatastoresByVm(vmsLayoutEx.getItems(), layoutDatastoreNames);
      // No non-swap files were found for any VM, so the datastore query is skipped and every VM
      // gets an empty array.
      if (layoutDatastoreNames.isEmpty()) {
         return emptyResult(vmKeys.size());
      }

      // STEP 3: Convert these names to actual References to the datastores.
      ResultSet datastores =
            provider.executeQuery(Query.Builder.select(DATASTORE_NAME).from(new String[] {DATASTORE})
                  .where(DATASTORE_NAME, PropertyPredicate.ComparisonOperator.IN,
                        layoutDatastoreNames).build());
      // Datastore names are matched as exact strings. If two datastores share a name, the last
      // item returned wins.
      Map<String, Object> datastoreKeyByName = getDatastoreKeyByName(datastores.getItems());

      // STEP 4: Convert the layoutDatastoreNamesByVm to a Collection
      // containing result (MOR[]) for every key we are requested a value for.
      Collection<Object> propertyResults = new ArrayList<Object>();
      for (Object vmKey : vmKeys) {
         Collection<String> datastoreNamesForVm = layoutDatastoreNamesByVm.get(vmKey);
         // Note: in case datastoreNamesForVm == NULL then we will associate empty datastores list
         // with this VM.
         if (datastoreNamesForVm == null) {
            // A VM is absent from the map when it had no layoutEx, no files, or only swap files.
            propertyResults.add(EMPTY_MOR_ARRAY);
            continue;
         }
         Collection<ManagedObjectReference> datastoreKeys = new ArrayList<ManagedObjectReference>();
         for (String datastoreName : datastoreNamesForVm) {
            ManagedObjectReference datastoreKey =
                  (ManagedObjectReference) datastoreKeyByName.get(datastoreName);
            // Note: in datastoreKey == NULL would indicate that the FileInfo entry contained
            // datastore name, for which we didn't receive any results querying the data provider.
            // In this case we will just skip this name.
            if (datastoreKey != null) {
               datastoreKeys.add(datastoreKey);
            }
         }
         // One array per VM, in vmKeys order, so positions line up with the requested keys.
         propertyResults.add(datastoreKeys.toArray(new ManagedObjectReference[datastoreKeys.size()]));
      }
      return Collections.singletonList(propertyResults);
   }

   /**
    *
    * @return the mapping from datastore name to datastore key for the provided
    * resourceItems list
    */
   private static Map<String,Object> getDatastoreKeyByName(List<ResourceItem> resourceItems) {
      assert resourceItems != null;

      Map<String,Object> keyByName = new HashMap<String, Object>();
      for (ResourceItem resourceItem : resourceItems) {
         Object key = resourceItem.getKey();
         String name = (String) resourceItem.get(DATASTORE_NAME);
         keyByName.put(name, key);
      }

      return keyByName;

   }

   /**
    * Function converts resourceItems to a map from modelKeys to datastore names.
    * @param resourceItems items holding the layoutEx of the virtual machines
    * @param dsNames One more output parameter that will be used to collect the unique datastore
    * names.
    * @return map from VM key to the names of the datastores of its non-swap files
    */
   private static Map<Object, Collection<String>> getLayoutDatastoresByVm(
         List<ResourceItem> resourceItems, Set<String> dsNames) {
      assert resourceItems != null;

      Map<Object, Collection<String>> layoutDatastoresByVm = new HashMap<Object, Collection<String>>();
      for (final ResourceItem resourceItem : resourceItems) {
         Object vmKey = resourceItem.getKey();
         FileLayoutEx layoutEx = (FileLayoutEx) resourceItem.get(VM_LAYOUT_EX);
         if (layoutEx == null) {
            continue;
         }
         final FileLayoutEx.FileInfo[] files = layoutEx.file;
         if (files == null) {
            continue;
         }
         for (final FileLayoutEx.FileInfo file : files) {
            String fileType = file.getType();
            if (FileLayoutEx.FileType.swap.toString().equals(fileType) ||
                FileLayoutEx.FileType.uwswap.toString().equals(fileType)) {
               // Swap files are not part of the layoutDatastores property.
               continue;
            }
            // The entry is created lazily, so VMs whose files are all swap files stay absent from
            // the map.
            if (!layoutDatastoresByVm.containsKey(vmKey)) {
               layoutDatastoresByVm.put(vmKey, new LinkedHashSet<String>());
            }
            // Example: "[ds1] vm/vm.vmx" yields "ds1". The LinkedHashSet keeps each name once per
            // VM, in file order.
            String datastoreName = getDatastoreNameFromFilename(file.getName());
            layoutDatastoresByVm.get(vmKey).add(datastoreName);
            dsNames.add(datastoreName);
         }
      }
      return layoutDatastoresByVm;
   }

   private static String getDatastoreNameFromFilename(String fileName) {
      assert fileName != null;
      int start = fileName.indexOf('[');
      int end = fileName.indexOf(']');
      // Requires a '[' before the first ']'. A name like "x] [y" fails because the first ']' comes
      // before the '['.
      if (start == -1 || end == -1 || start >= end) {
         // One malformed file name aborts the whole call for every VM.
         throw new InternalException("The file names of the files from "
               + VM_LAYOUT_EX + " should be in format \"[<datastore-name>] path/to/file\","
               + " but file " + fileName + " is not. Please contact VM team.");
      }
      return fileName.substring(start + 1, end);
   }

   private static List<Collection<?>> emptyResult(int size) {
      // The same shape as the normal path: one collection with one entry per VM key.
      List<ManagedObjectReference[]> propertyResult = new ArrayList<ManagedObjectReference[]>();
      for (int i = 0; i < size; i++) {
         propertyResult.add(EMPTY_MOR_ARRAY);
      }
      List<Collection<?>> emptyResult = new ArrayList<Collection<?>>(1);
      emptyResult.add(propertyResult);
      return emptyResult;
   }
}

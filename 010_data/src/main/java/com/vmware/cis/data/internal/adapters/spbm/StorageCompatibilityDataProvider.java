/*
 * Answers StorageCompatibility queries by combining the VIM datastore inventory with the PBM
 * placement solver. executeQuery lists every datastore key from the VIM provider and indexes them
 * by reference value as PBM hub ids. It then asks a fresh placement solver which of those
 * datastores each profile is compatible with, and emits one row per profile and datastore pair. Of
 * the query it reads only the model, properties, total-count flag, limit and offset; limit and
 * offset are applied after the full result is built.
 */
package com.vmware.cis.data.internal.adapters.spbm;

import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_DATASTORE;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_PROFILE_ID;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_PROFILE_NAME;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.pbm.fault.PBMFault;
import com.vmware.vim.binding.pbm.placement.PlacementHub;
import com.vmware.vim.binding.pbm.placement.PlacementSolver;
import com.vmware.vim.binding.pbm.placement.ProfileToDatastoreInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.cis.CisIdConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements a DataProvider for PBM StorageCompatibility model.
 */
public final class StorageCompatibilityDataProvider implements DataProvider {
   /**
    * Serves both as the VIM model queried for datastores and as the hub type sent to the placement
    * solver.
    */
   private static final String TYPE_DATASTORE = "Datastore";

   private final PbmClient _pbmClient;
   private final DataProvider _vimDataProvider;

   StorageCompatibilityDataProvider(PbmClient pbmClient, DataProvider vimDataProvider) {
      assert pbmClient != null;
      assert vimDataProvider != null;

      _pbmClient = pbmClient;
      _vimDataProvider = vimDataProvider;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // validateQuery only asserts, so with assertions off a query for another model is answered
      // as if it were for StorageCompatibility.
      validateQuery(query);

      List<ResourceItem> datastores = getDatastores();
      boolean withTotalCount = query.getWithTotalCount();

      List<String> properties = query.getProperties();
      ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);

      // Returning early also skips creating a placement solver and avoids calling getProfiles,
      // which asserts a non-empty set; the count is 0 only when requested, else null.
      if (datastores.isEmpty()) {
         return resultBuilder
                .totalCount(withTotalCount ? Integer.valueOf(0) : null)
                .build();
      }

      PlacementSolver ps = _pbmClient.createPlacementSolver();
      // Keys are reference values; two datastores with the same value collapse into the later one.
      Map<String, ManagedObjectReference> datastoresByHubId = getDatastoresByHubId(datastores);
      List<ProfileToDatastoreInfo> profiles = getProfiles(datastoresByHubId.keySet(), ps);

      int totalCount = 0;
      // Example: two profiles each compatible with three datastores yield six items and a total
      // count of six.
      for (ProfileToDatastoreInfo profile : profiles) {
         for (PlacementHub datastore : profile.getDatastores()) {
            resultBuilder.item(toVapi(profile, datastore.getHubId()),
                               getProperties(profile, datastore.getHubId(), datastoresByHubId, properties));
            totalCount++;
         }
      }

      // The count covers every pair, before limit and offset trim the items.
      if (withTotalCount) {
         resultBuilder.totalCount(totalCount);
      }
      return ResultSetUtil.applyLimitAndOffset(resultBuilder.build(), query.getLimit(), query.getOffset());
   }

   @Override
   public QuerySchema getSchema() {
      Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<>();
      props.put(STORAGE_COMPATIBILITY_PROFILE_NAME, QuerySchema.PropertyInfo.forNonFilterableProperty());
      props.put(STORAGE_COMPATIBILITY_PROFILE_ID, QuerySchema.PropertyInfo.forNonFilterableProperty());
      props.put(STORAGE_COMPATIBILITY_DATASTORE, QuerySchema.PropertyInfo.forNonFilterableProperty());
      return QuerySchema.forProperties(props);
   }

   private List<ResourceItem> getDatastores() {
      // Only the model key is selected, which getDatastoresByHubId expects to be a
      // ManagedObjectReference.
      Query query = Query.Builder.select("@modelKey")
                                 .from(TYPE_DATASTORE)
                                 .build();
      ResultSet resultSet = _vimDataProvider.executeQuery(query);
      return resultSet.getItems();
   }

   private void validateQuery(Query query) {
      assert query != null;
      assert query.getResourceModels().size() == 1;
      assert STORAGE_COMPATIBILITY.equals(query.getResourceModels().iterator().next());
   }

   /**
    * Values come out in the order of the requested properties, one per property.
    */
   private static List<Object> getProperties(ProfileToDatastoreInfo profile,
                                             String datastoreHubId,
                                             Map<String, ManagedObjectReference> datastores,
                                             List<String> properties) {
      List<Object> result = new ArrayList<>(properties.size());
      for (String property : properties) {
         result.add(getProperty(profile, datastoreHubId, datastores, property));
      }
      return result;
   }

   private static Object getProperty(ProfileToDatastoreInfo profile,
                                     String datastoreHubId,
                                     Map<String, ManagedObjectReference> datastores,
                                     String property) {
      assert profile != null;
      assert datastoreHubId != null;

      // Besides the three model properties, @modelKey and @type are answered; any other name
      // throws IllegalArgumentException and fails the whole query.
      switch (property) {
         case "@modelKey":
            return toVapi(profile, datastoreHubId);

         case "@type":
            return STORAGE_COMPATIBILITY;

         case STORAGE_COMPATIBILITY_PROFILE_NAME:
            return profile.getProfile().getName();

         case STORAGE_COMPATIBILITY_PROFILE_ID:
            return toUid(profile);

         case STORAGE_COMPATIBILITY_DATASTORE:
            // The solver's hub id must be one of the ids sent to it, since only those are in the
            // map.
            ManagedObjectReference datastoreMor = datastores.get(datastoreHubId);
            assert datastoreMor != null;
            // The reference and its server GUID are turned into a global CIS id.
            return CisIdConverter.toGlobalCisId(datastoreMor, datastoreMor.getServerGuid());

         default:
            throw new IllegalArgumentException("No such property: " + property + " for model " + STORAGE_COMPATIBILITY);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Fetch datastores compatible with profiles
    * @return list of PBMProfileToDatastoreInfo
    */
   List<ProfileToDatastoreInfo> getProfiles(Set<String> datastoreIds, PlacementSolver ps) {
      // Callers must pass a non-empty id set; a PBMFault from the solver is rethrown as a
      // RuntimeException, and the array is returned as a fixed-size list view.
      assert ps != null;
      assert datastoreIds != null;
      assert datastoreIds.size() > 0;

      ProfileToDatastoreInfo[] profiles = null;
      try {
         profiles = ps.getProfileToCompatibleDatastores(getPlacementHubs(datastoreIds));
      } catch (PBMFault e) {
         throw new RuntimeException("Exception while fetching profiles to datastores:", e);
      }
      return Arrays.asList(profiles);
   }

   private static String toVapi(ProfileToDatastoreInfo profile, String datastoreHubId) {
      // A pair's key is the profile's unique id, a colon and the hub id, so profile "p1" with hub
      // "ds1" gives "p1:ds1".
      return toUid(profile) + ":" + datastoreHubId;
   }

   private static String toUid(ProfileToDatastoreInfo profile) {
      return profile.getProfile().getUniqueId();
   }

   private static PlacementHub[] getPlacementHubs(Set<String> datastoreIds) {
      // One datastore-typed hub per id, in the set's iteration order.
      Set<PlacementHub> hubs = new LinkedHashSet<>(datastoreIds.size());
      for (String datastoreId : datastoreIds) {
         PlacementHub hub = new PlacementHub();
         hub.setHubId(datastoreId);
         hub.setHubType(TYPE_DATASTORE);
         hubs.add(hub);
      }
      return hubs.toArray(new PlacementHub[0]);
   }

   private Map<String, ManagedObjectReference> getDatastoresByHubId(List<ResourceItem> resourceItems) {
      Map<String, ManagedObjectReference> value = new LinkedHashMap<>();
      for (ResourceItem item : resourceItems) {
         Object key = item.getKey();
         // Each item key must be a ManagedObjectReference; its value is used as the PBM hub id.
         assert key instanceof ManagedObjectReference;
         value.put(((ManagedObjectReference)key).getValue(), (ManagedObjectReference)key);
      }
      return value;
   }
}

/*
 * Builds a map from product name to ProductVcGroup for history reports. Every group gets the same
 * array of distinct, non-empty asset scope ids gathered from all records, not only from that
 * product's records. Its cost unit comes from the first usage of a record with that product name.
 * Records with the same product name replace each other, so the last one in list order decides the
 * cost unit.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductVcGroup;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.ProductVcGroupImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builder of {@link ProductVcGroup} for history reports based on meta data from history database.
 */
public class ProductVcGroupBuilder {

   public static Map<String, ProductVcGroup> buildProductVcGroups(List<AssetUsage> assetUsageSnapshots) {
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new HashMap<String, ProductVcGroup>();
      }

      String[] assetScopeIds = getAssetScopeIds(assetUsageSnapshots);
      Map<String, ProductVcGroup> productVcGroupByProductName = new HashMap<String, ProductVcGroup>();

      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         String productName = assetUsageSnapshot.getProductName();
         // Assumes each record has at least one usage. An empty usages array throws
         // ArrayIndexOutOfBoundsException here.
         String costUnitId = assetUsageSnapshot.getUsages()[0].getCostUnitId();
         ProductVcGroup productVcGroup = new ProductVcGroupImpl(productName, costUnitId, assetScopeIds);
         productVcGroupByProductName.put(productName, productVcGroup);
      }

      return productVcGroupByProductName;
   }

   private static String[] getAssetScopeIds(List<AssetUsage> assetUsageSnapshots) {
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new String[0];
      }

      Set<String> assetScopeIds = new HashSet<String>();
      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         // Null or empty scope ids are skipped, and the set drops duplicates. The order of the
         // returned array follows HashSet iteration and is unspecified.
         if (!Util.isNullOrEmpty(assetUsageSnapshot.getAssetScopeId())) {
            assetScopeIds.add(assetUsageSnapshot.getAssetScopeId());
         }
      }

      return assetScopeIds.toArray(new String[assetScopeIds.size()]);
   }
}

/*
 * Holds the details of one cost unit whose usage went over its license limit. The constructor sets
 * all six values and the class offers no setters. The asset-id list is stored as the same
 * reference that was passed in, so later changes by the caller show through getAssetIds.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement;

import java.util.List;

/**
 * Describes a cost unit’s license-usage limit violation and contains details about the violation.
 *
 */
public class ExceededLicenseLimitCostUnitDetails {

   private List<String> _assetIds;

   private String _licenseName;

   private String _productName;

   private String _costUnitId;

   /**
    * Usage and limit are stored as given. Nothing here checks that the usage is really above the
    * limit.
    */
   private long _costUnitUsage;

   private long _costUnitLimit;

   public ExceededLicenseLimitCostUnitDetails(
         List<String> assetIds,
         String licenseName,
         String productName,
         String costUnitId,
         long usage,
         long limit) {
      _assetIds = assetIds;
      _licenseName = licenseName;
      _productName = productName;
      _costUnitId = costUnitId;
      _costUnitUsage = usage;
      _costUnitLimit = limit;
   }

   public List<String> getAssetIds() {
      return _assetIds;
   }

   public String getLicenseName() {
      return _licenseName;
   }

   public String getProductName() {
      return _productName;
   }

   public String getCostUnitId() {
      return _costUnitId;
   }

   public long getCostUnitUsage() {
      return _costUnitUsage;
   }

   public long getCostUnitLimit() {
      return _costUnitLimit;
   }

}

/*
 * Extends the asset usage reader so it accepts a newer entry layout while still reading the older
 * one. A license that carries an entitlement account number gets that number and a service id
 * instead of serial keys. An entry with a usages array gives one Usage per array element. Entries
 * without those fields fall back to the serial key list and to the parent's single cost unit read.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonAssetUsageDeserializerImpl2 
      extends JsonAssetUsageDeserializerImpl {

   @Override
   AssetUsage.License deserializeLicense(JsonNode node) {
      AssetUsage.License assetUsageLicense = new AssetUsage.License();

      String licenseId = node.get(JsonAssetUsageDataConstants.LICENSE_ID).textValue();
      assetUsageLicense.setLicenseId(licenseId);

      String licenseName = node.get(JsonAssetUsageDataConstants.LICENSE_NAME).textValue();
      assetUsageLicense.setLicenseName(licenseName);

      Long licenseExpTimestamp = 
            Long.parseLong(node.get(JsonAssetUsageDataConstants.LICENSE_EXPIRATION_TIMESTAMP)
                  .textValue());
      assetUsageLicense.setLicenseExpirationTimestamp(licenseExpTimestamp);

      boolean isLicenseExpired =
            node.get(JsonAssetUsageDataConstants.LICENSE_IS_EXPIRED).booleanValue();
      assetUsageLicense.setLicenseExpired(isLicenseExpired);

      // The presence of the account field decides the layout. In that branch LICENSE_SID must also
      // be present, and serial keys are neither read nor set.
      if (node.get(JsonAssetUsageDataConstants.LICENSE_EA_NUMBER) != null) {
         String eaNumber = node.get(JsonAssetUsageDataConstants.LICENSE_EA_NUMBER).textValue();
         assetUsageLicense.setEANumber(eaNumber);

         String sid = node.get(JsonAssetUsageDataConstants.LICENSE_SID).textValue();
         assetUsageLicense.setSID(sid);
      } else {
         String[] licenseSerialKeys = deserializeLicenseSerialKeys(node);
         assetUsageLicense.setSerialKeys(licenseSerialKeys);
      }

      return assetUsageLicense;
   }

   /**
    * Example: a usages array of two objects gives a two-element array in the same order. An empty
    * usages array gives an empty result, not the parent's fallback.
    */
   @Override
   AssetUsage.Usage[] deserializeCostUnits(JsonNode node) {
      List<AssetUsage.Usage> usages = new ArrayList<AssetUsage.Usage>();

      JsonNode usagesNode = node.get(JsonAssetUsageDataConstants.USAGES);

      if (usagesNode != null) {
         Iterator<JsonNode> iterator = usagesNode.elements();
         while (iterator.hasNext()) {
            JsonNode usageNode = iterator.next();
            AssetUsage.Usage usage = new AssetUsage.Usage();

            String costUnitId =
                  usageNode.get(JsonAssetUsageDataConstants.COST_UNIT_ID).textValue();
            usage.setCostUnitId(costUnitId);

            Long costUnitCapacity = 
                  Long.parseLong(
                        usageNode.get(JsonAssetUsageDataConstants.COST_UNIT_CAPACITY)
                        .textValue());
            usage.setCostUnitCapacity(costUnitCapacity);

            // booleanValue here marks the capacity unlimited only for a JSON boolean true, whereas
            // the parent's single-unit path uses asBoolean.
            boolean isCostUnitCapacityUnlimited =
                  usageNode.get(JsonAssetUsageDataConstants.COST_UNIT_CAPACITY_IS_UNLIMITED)
                  .booleanValue();
            usage.setUnlimitedCostUnitCapacity(isCostUnitCapacityUnlimited);

            Long costUnitUsage = 
                  Long.parseLong(usageNode.get(JsonAssetUsageDataConstants.COST_UNIT_USAGE)
                  .textValue());
            usage.setCostUnitUsage(costUnitUsage);

            usages.add(usage);
         }

         return usages.toArray(new AssetUsage.Usage[usages.size()]);
      } else {
         // No usages field means the older layout, where the cost unit fields sit directly on the
         // entry.
         return super.deserializeCostUnits(node);
      }
   }
}

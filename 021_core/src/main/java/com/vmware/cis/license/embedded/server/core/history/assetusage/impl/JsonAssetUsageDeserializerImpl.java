/*
 * Jackson deserializer that rebuilds one AssetUsage from its JSON object. deserialize reads the
 * parser's current value into a tree, and deserializeAssetUsageSnapshot copies the product,
 * license, asset, property and usage fields out of it. The license, cost unit and serial key steps
 * are package-private methods, so a subclass can change how those parts are read and reuse the
 * rest. Each field is fetched with node.get, so a missing field leads to a NullPointerException on
 * the following call rather than a null value.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonAssetUsageDeserializerImpl extends JsonDeserializer<AssetUsage> {

   /* (non-Javadoc)
    * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
    */
   @Override
   public AssetUsage deserialize(JsonParser jsonParser, DeserializationContext context)
         throws IOException, JsonProcessingException {
      // Uses the parser's codec, so the tree is read by the same mapper, with the same registered
      // modules, that invoked this deserializer.
      ObjectCodec oc = jsonParser.getCodec();
      JsonNode node = oc.readTree(jsonParser);

      return deserializeAssetUsageSnapshot(node);
   }

   /**
    * deserialize calls this method. Its calls to deserializeLicense and deserializeCostUnits are
    * virtual, so a subclass's overrides take effect here.
    */
   AssetUsage deserializeAssetUsageSnapshot(JsonNode node) {
      AssetUsage assetUsageSnapshot = new AssetUsage();

      String productId = node.get(JsonAssetUsageDataConstants.PRODUCT_ID).textValue();
      assetUsageSnapshot.setProductId(productId);

      String productName = node.get(JsonAssetUsageDataConstants.PRODUCT_NAME).textValue();
      assetUsageSnapshot.setProductName(productName);

      AssetUsage.License assetUsageLicense = deserializeLicense(node);
      assetUsageSnapshot.setLicense(assetUsageLicense);

      String assetId = node.get(JsonAssetUsageDataConstants.ASSET_ID).textValue();
      assetUsageSnapshot.setAssetId(assetId);

      String assetName = node.get(JsonAssetUsageDataConstants.ASSET_NAME).textValue();
      assetUsageSnapshot.setAssetName(assetName);

      String assetScopeId = node.get(JsonAssetUsageDataConstants.ASSET_SCOPE_ID).textValue();
      assetUsageSnapshot.setAssetScopeId(assetScopeId);

      KeyAnyValue[] assetProperties = deserializeAssetProperties(node);
      assetUsageSnapshot.setAssetProperties(assetProperties);

      AssetUsage.Usage[] usages = deserializeCostUnits(node);
      assetUsageSnapshot.setUsages(usages);

      return assetUsageSnapshot;
   }

   AssetUsage.License deserializeLicense(JsonNode node) {
      AssetUsage.License assetUsageLicense = new AssetUsage.License();

      String licenseId = node.get(JsonAssetUsageDataConstants.LICENSE_ID).textValue();
      assetUsageLicense.setLicenseId(licenseId);

      String licenseName = node.get(JsonAssetUsageDataConstants.LICENSE_NAME).textValue();
      assetUsageLicense.setLicenseName(licenseName);

      // The expiration time is expected as a JSON string. A numeric JSON value gives a null
      // textValue, and Long.parseLong then throws NumberFormatException.
      Long licenseExpTimestamp = 
            Long.parseLong(node.get(JsonAssetUsageDataConstants.LICENSE_EXPIRATION_TIMESTAMP).textValue());
      assetUsageLicense.setLicenseExpirationTimestamp(licenseExpTimestamp);

      // booleanValue gives true only for a JSON boolean true; any other node, including the string
      // "true", reads as false.
      boolean isLicenseExpired = node.get(JsonAssetUsageDataConstants.LICENSE_IS_EXPIRED).booleanValue();
      assetUsageLicense.setLicenseExpired(isLicenseExpired);

      String[] licenseSerialKeys = deserializeLicenseSerialKeys(node);
      assetUsageLicense.setSerialKeys(licenseSerialKeys);

      return assetUsageLicense;
   }

   /**
    * Reads one cost unit from fields on the entry itself and always returns a one-element array.
    */
   AssetUsage.Usage[] deserializeCostUnits(JsonNode node) {
      AssetUsage.Usage usage = new AssetUsage.Usage();

      String costUnitId = node.get(JsonAssetUsageDataConstants.COST_UNIT_ID).textValue();
      usage.setCostUnitId(costUnitId);

      Long costUnitCapacity = 
            Long.parseLong(node.get(JsonAssetUsageDataConstants.COST_UNIT_CAPACITY).textValue());
      usage.setCostUnitCapacity(costUnitCapacity);

      // asBoolean, unlike booleanValue elsewhere in this reader, also converts text such as "true"
      // and numeric nodes.
      boolean isCostUnitCapacityUnlimited = 
            node.get(JsonAssetUsageDataConstants.COST_UNIT_CAPACITY_IS_UNLIMITED).asBoolean();
      usage.setUnlimitedCostUnitCapacity(isCostUnitCapacityUnlimited);

      Long costUnitUsage = 
            Long.parseLong(node.get(JsonAssetUsageDataConstants.COST_UNIT_USAGE).textValue());
      usage.setCostUnitUsage(costUnitUsage);

      return new AssetUsage.Usage[]{ usage };
   }

   /**
    * Keeps the JSON array order. A node that is not a container has no elements, so the result is
    * an empty array.
    */
   String[] deserializeLicenseSerialKeys(JsonNode node) {
      ArrayList<String> serialKeys = new ArrayList<String>();

      Iterator<JsonNode> serialKeysIterator = 
            node.get(JsonAssetUsageDataConstants.LICENSE_SERIAL_KEYS).elements();
      while (serialKeysIterator.hasNext()) {
         serialKeys.add(serialKeysIterator.next().textValue());
      }

      return serialKeys.toArray(new String[serialKeys.size()]);
   }

   /**
    * Each field of the properties object becomes a KeyAnyValue holding its text. A non-text value
    * such as a number becomes a null value, because textValue returns null for it.
    */
   private KeyAnyValue[] deserializeAssetProperties(JsonNode node) {
      List<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      Iterator<Map.Entry<String, JsonNode>> propertiesIterator = 
            node.get(JsonAssetUsageDataConstants.ASSET_PROPERTIES).fields();
      while (propertiesIterator.hasNext()) {
         Map.Entry<String, JsonNode> field = propertiesIterator.next();

         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(field.getKey());
         property.setValue(field.getValue().textValue());

         properties.add(property);
      }

      return properties.toArray(new KeyAnyValue[properties.size()]);
   }
}

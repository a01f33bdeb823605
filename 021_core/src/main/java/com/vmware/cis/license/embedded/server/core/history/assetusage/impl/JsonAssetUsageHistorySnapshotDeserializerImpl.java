/*
 * Reads stored JSON back into an AssetUsageHistorySnapshot, reversing the layout the snapshot
 * serializer writes. deserializeData builds a new ObjectMapper on each call, with
 * JsonAssetUsageDeserializerImpl2 registered for AssetUsage, and parses the stream into a tree. It
 * then takes the timestamp from the array's first element and the usage list from its second. An
 * IOException while reading, including one from malformed JSON, is reported as
 * CorruptedDataException.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistorySnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class JsonAssetUsageHistorySnapshotDeserializerImpl 
      extends BaseDeserializer<AssetUsageHistorySnapshot> 
      implements Deserializer<AssetUsageHistorySnapshot> {

   private static final String DESERIALIZATION_MODULE_NAME = 
         "AssetUsageDeserializationModule";

   @Override
   public AssetUsageHistorySnapshot deserializeData(InputStream inputStream)
         throws DeserializeException {

      // A new mapper on each call means no mapper state is shared between calls.
      ObjectMapper objectMapper = new ObjectMapper();
      configureObjectMapper(objectMapper);
      
      try {
         JsonNode rootNode = objectMapper.readTree(inputStream);
         
         AssetUsageHistorySnapshot assetUsageData = new AssetUsageHistorySnapshot();
         
         deserializeDataProperties(objectMapper, rootNode, assetUsageData);
         deserializeAssetUsageSnapshots(objectMapper, rootNode, assetUsageData);
         
         return assetUsageData;
      } catch (IOException e) {
         throw new DeserializeException.CorruptedDataException(
               "Failed to deserialize json data", e);
      }
   }
   
   private static void configureObjectMapper(ObjectMapper objectMapper) {
      Version moduleVersion = new Version(1, 0, 0, null);
      SimpleModule module = new SimpleModule(DESERIALIZATION_MODULE_NAME, moduleVersion);
      // Replaces default bean binding for AssetUsage, so the list conversion below goes through
      // the field-by-field reader, which handles both entry layouts.
      module.addDeserializer(AssetUsage.class, new JsonAssetUsageDeserializerImpl2());
      objectMapper.registerModule(module);

      // Leaves the caller's stream open after reading; closing it remains the caller's job.
      objectMapper.getJsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
   }
      
   @SuppressWarnings("unchecked")
   private static void deserializeDataProperties(
         ObjectMapper objectMapper, 
         JsonNode rootNode,
         AssetUsageHistorySnapshot assetUsageHistorySnapshot) throws IOException {
      // path returns a missing node rather than null when the root has no element at this index.
      JsonNode propertiesNode = rootNode.path(
            JsonAssetUsageDataConstants.DATA_PROPERTIES_NODE_INDEX);

      LinkedHashMap<String, LinkedHashMap<String, Object>> propertiesMap = 
            objectMapper.convertValue(
                  propertiesNode, 
                  new TypeReference<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {});

      LinkedHashMap<String, Object> dataProperties = 
            propertiesMap.get(JsonAssetUsageDataConstants.DATA_PROPERTIES);
      // If the properties object is absent or empty, the timestamp is left unset.
      if (!Util.isNullOrEmpty(dataProperties)) {
         // The cast expects Jackson to have bound the number as Long, which it does for values
         // beyond the int range, such as current epoch milliseconds.
         Long timestampInMillis = 
               (Long) dataProperties.get(JsonAssetUsageDataConstants.DATA_TIMESTAMP);
         assetUsageHistorySnapshot.setTimestamp(new Date(timestampInMillis));
      }
   }

   private static void deserializeAssetUsageSnapshots(
         ObjectMapper objectMapper, 
         JsonNode rootNode,
         AssetUsageHistorySnapshot assetUsageData) throws IOException {
      // The element at index 1 is converted to a list, each item going through the registered
      // AssetUsage deserializer.
      JsonNode licensesNode = rootNode.path(
            JsonAssetUsageDataConstants.DATA_ASSET_USAGE_SNAPSHOTS_NODE_INDEX);

      List<AssetUsage> assetUsageDataSnapshots =
            objectMapper.convertValue(licensesNode, new TypeReference<List<AssetUsage>>() {});
      assetUsageData.setAssetUsageSnapshots(assetUsageDataSnapshots);
   }
}

/*
 * Writes an AssetUsageHistorySnapshot as compact JSON in the two-element array layout that the
 * snapshot deserializer reads. serializeData builds a new ObjectMapper on each call with
 * JsonAssetUsageSerializerImpl registered. It wraps the snapshot in a list whose first element is
 * a nested map holding the timestamp and whose second is the asset usage list, then writes that
 * list to the stream. Write failures become SerializeException, and the stream is left open for
 * the caller.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistorySnapshot;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonAssetUsageHistorySnapshotSerializerImpl 
      extends BaseSerializer<AssetUsageHistorySnapshot>
      implements Serializer<AssetUsageHistorySnapshot> {

   private static final String SERIALIZATION_MODULE_NAME = 
         "AssetUsageSerializationModule";

   @Override public void serializeData(
         AssetUsageHistorySnapshot historyData, OutputStream outputStream)
         throws SerializeException {
      ObjectMapper objectMapper = new ObjectMapper();
      configureObjectMapper(objectMapper);
      Object mergedData = mergeHistoryData(historyData);
      try {
         objectMapper.writeValue(outputStream, mergedData);
      } catch (IOException e) {
         throw new SerializeException(
               "Failed to serialize data in json format", e);
      }
   }

   private static void configureObjectMapper(ObjectMapper objectMapper) {
      Version moduleVersion = new Version(1, 0, 0, null);
      SimpleModule module =
            new SimpleModule(SERIALIZATION_MODULE_NAME, moduleVersion);
      module.addSerializer(new JsonAssetUsageSerializerImpl());
      objectMapper.registerModule(module);

      objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);
      // Property values should be always present during serialization step
      objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
      // Dates are written as epoch milliseconds, the number the deserializer casts back to Long.
      objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);

      // Leaves the caller's stream open after writing.
      objectMapper.getJsonFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
   }
   
   /**
    * Example: a snapshot stamped at time t with two entries becomes [{DATA_PROPERTIES:
    * {DATA_TIMESTAMP: t in millis}}, [entry, entry]].
    */
   private static Object mergeHistoryData(
         AssetUsageHistorySnapshot historyData) {
      ArrayList<Object> mergedHistoryData = new ArrayList<Object>(
            JsonAssetUsageDataConstants.DATA_ELEMENTS_COUNT);

      // Must run first: ArrayList.add at index 1 works only once index 0 is filled, and otherwise
      // throws IndexOutOfBoundsException.
      mergeHistoryDataProperties(mergedHistoryData, historyData.getTimestamp());

      mergedHistoryData.add(
            JsonAssetUsageDataConstants.DATA_ASSET_USAGE_SNAPSHOTS_NODE_INDEX, 
            historyData.getAssetUsageSnapshots());

      return mergedHistoryData;
   }

   private static void mergeHistoryDataProperties(
         ArrayList<Object> mergedHistoryData, Date historyDataTimestamp) {
      LinkedHashMap<String, HashMap<String, Object>> historyDataProperties = 
            new LinkedHashMap<String, HashMap<String, Object>>();
      HashMap<String, Object> propertiesMap= new LinkedHashMap<String, Object>();
      // A null timestamp is still written, as a JSON null, because inclusion is set to ALWAYS.
      propertiesMap.put(JsonAssetUsageDataConstants.DATA_TIMESTAMP, historyDataTimestamp);
      historyDataProperties.put(JsonAssetUsageDataConstants.DATA_PROPERTIES, propertiesMap);

      mergedHistoryData.add(
            JsonAssetUsageDataConstants.DATA_PROPERTIES_NODE_INDEX, 
            historyDataProperties);
   }
}

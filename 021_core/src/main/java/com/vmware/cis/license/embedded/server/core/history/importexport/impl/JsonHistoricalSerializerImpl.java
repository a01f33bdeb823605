/*
 * Writes a snapshot array as a two-element JSON array: index 0 holds a properties object whose
 * only entry records the time of writing, and index 1 holds the snapshots, each written by
 * JsonHistoryDataSnapshotSerializerImpl. The ObjectMapper is rebuilt for each call, with the
 * custom serializer registered and dates written as epoch milliseconds, and the output stream is
 * left open for the caller. The output has the shape
 * [{"vmw-LicensingHistoryDataProperties":{"vmw-DataTimestamp":millis}},[{"vmw-Timestamp":millis,"vmw-Data":"base64"},...]],
 * which is the layout JsonHistoricalDeserializerImpl reads back.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Json-based serializer for arrays of {@link HistorySnapshotEntity} objects.
 *
 */
public class JsonHistoricalSerializerImpl
      extends BaseSerializer<HistorySnapshotEntity[]>
      implements Serializer<HistorySnapshotEntity[]> {

   private static final String SERIALIZATION_MODULE_NAME =
      "HistoricalSerializationModule";

   @Override
   public void serializeData(HistorySnapshotEntity[] historyDataSnapshots,
      OutputStream outputStream) throws SerializeException {

      ObjectMapper objectMapper = new ObjectMapper();

      // Configure object mapper instance.
      configureObjectMapper(objectMapper);

      // The merged list is built outside the try, so only failures while writing become
      // SerializeException.
      Object mergedData = mergeHistoryData(historyDataSnapshots);
      try {
         objectMapper.writeValue(outputStream, mergedData);
      } catch (IOException e) {
         throw new SerializeException("Failed to serialize data in json format", e);
      }
   }


   private static void configureObjectMapper(ObjectMapper objectMapper) {

      Version moduleVersion = new Version(1, 0, 0, null);

      SimpleModule module =
         new SimpleModule(SERIALIZATION_MODULE_NAME, moduleVersion);

      // Add custom serializers.
      module.addSerializer(new JsonHistoryDataSnapshotSerializerImpl());

      // Register serialization module with object mapper.
      objectMapper.registerModule(module);

      // Customize json output.
      objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);
      objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
      // With this setting the Date stored under vmw-DataTimestamp is written as a number of
      // milliseconds, not as a formatted string.
      objectMapper.configure(
         SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);

      // Customize json output.
      // Jackson closes the target stream by default; leave it open instead.
      objectMapper.getJsonFactory().disable(
         JsonGenerator.Feature.AUTO_CLOSE_TARGET);
   }


   @SuppressWarnings("deprecation")
   private static Object mergeHistoryData(
         HistorySnapshotEntity[] historyDataSnapshots) {
      // Capacity 2 matches the fixed layout. The properties must be added first:
      // ArrayList.add(index, element) requires index <= size, so inserting at index 1 into an
      // empty list would throw IndexOutOfBoundsException.
      ArrayList<Object> mergedHistoryData =
         new ArrayList<Object>(JsonHistoricalConstants.DATA_ELEMENTS_COUNT);

      // Add history data properties
      mergeHistoryDataProperties(mergedHistoryData, new Date());

      // Add history data snapshots
      mergedHistoryData.add(JsonHistoricalConstants.DATA_HISTORY_DATA_SNAPSHOTS_NODE_INDEX,
                            historyDataSnapshots);

      return mergedHistoryData;
   }

   private static void mergeHistoryDataProperties(
      ArrayList<Object> mergedHistoryData, Date historyDataTimestamp) {

      LinkedHashMap<String, HashMap<String, Object>> historyDataProperties =
         new LinkedHashMap<String, HashMap<String, Object>>();
      // LinkedHashMap keeps insertion order, so key order in the output stays stable if more
      // properties are added.
      HashMap<String, Object> propertiesMap = new LinkedHashMap<String, Object>();
      propertiesMap.put(
         JsonHistoricalConstants.DATA_TIMESTAMP, historyDataTimestamp);
      historyDataProperties.put(
         JsonHistoricalConstants.DATA_PROPERTIES, propertiesMap);
      mergedHistoryData.add(JsonHistoricalConstants.DATA_PROPERTIES_NODE_INDEX,
                            historyDataProperties);
   }
}

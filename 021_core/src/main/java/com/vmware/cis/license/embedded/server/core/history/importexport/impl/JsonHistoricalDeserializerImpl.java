/*
 * Parses a JSON document from a stream and returns the snapshot array held as the second element
 * of its top-level array, ignoring the properties element at index 0. Each element of that array
 * becomes a HistorySnapshotEntity through JsonHistoryDataSnapshotDeserializerImpl, registered in a
 * module on a new ObjectMapper built for each call. The module has to be registered before the
 * tree is converted. Any IOException from parsing or conversion is reported as
 * CorruptedDataException.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream-based JSON deserializer for {@link HistorySnapshotEntity}
 * entities.
 */
public class JsonHistoricalDeserializerImpl
      extends BaseDeserializer<HistorySnapshotEntity[]>
      implements Deserializer<HistorySnapshotEntity[]> {

   private static final String DESERIALIZATION_MODULE_NAME = 
      "HistoricalSerializationModule";

   @Override
   public HistorySnapshotEntity[] deserializeData(InputStream inputStream)
         throws DeserializeException {

      ObjectMapper objectMapper = new ObjectMapper();

      // Configure object mapper instance.
      configureObjectMapper(objectMapper);

      JsonNode rootNode;
      try {
         // AUTO_CLOSE_SOURCE is disabled beforehand, so the input stream stays open and closing it
         // is left to the caller.
         rootNode = objectMapper.readTree(inputStream);
         HistorySnapshotEntity[] snapshots =
            deserializeHistoryDataSnapshots(objectMapper, rootNode);
         return snapshots;
      } catch (IOException e) {
         throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
      }
   }
   

   private static void configureObjectMapper(ObjectMapper objectMapper) {
      Version moduleVersion = new Version(1, 0, 0, null);

      SimpleModule module = new SimpleModule(DESERIALIZATION_MODULE_NAME,
            moduleVersion);
      // Add custom deserializers.
      module.addDeserializer(HistorySnapshotEntity.class,
            new JsonHistoryDataSnapshotDeserializerImpl());

      // Register serialization module with object mapper.
      objectMapper.registerModule(module);

      // Customize json input.
      // Jackson closes the source stream by default; leave it open instead.
      objectMapper.getJsonFactory().disable(
            JsonParser.Feature.AUTO_CLOSE_SOURCE);
   }


   private static HistorySnapshotEntity[] deserializeHistoryDataSnapshots(
         ObjectMapper objectMapper, JsonNode rootNode) throws IOException {

      // path, unlike get, returns a missing node instead of null when the root has no element at
      // index 1, for example a one-element array.
      JsonNode licensesNode =
         rootNode.path(JsonHistoricalConstants.DATA_HISTORY_DATA_SNAPSHOTS_NODE_INDEX);
      // The conversion goes through the registered module, so each array element passes through
      // the custom snapshot deserializer.
      @SuppressWarnings("unchecked")
      HistorySnapshotEntity[] historyDataSnapshots =
         objectMapper.<HistorySnapshotEntity[]> convertValue(licensesNode,
            new TypeReference<HistorySnapshotEntity[]>() {
            });
      return historyDataSnapshots;
   }
}

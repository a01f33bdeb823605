/*
 * Rebuilds one HistorySnapshotEntity from a JSON object by reading it as a tree. It takes
 * vmw-Timestamp as epoch milliseconds and, when present, vmw-Data as base64-decoded content.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;

import java.io.IOException;
import java.util.Date;

/**
 * Jackson {@link JsonDeserializer} for {@link HistorySnapshotEntity} objects.
 *
 */
public class JsonHistoryDataSnapshotDeserializerImpl
      extends JsonDeserializer<HistorySnapshotEntity> {

   @Override
   public HistorySnapshotEntity deserialize(JsonParser jsonParser,
         DeserializationContext context) throws IOException,
         JsonProcessingException {
      ObjectCodec oc = jsonParser.getCodec();
      JsonNode node = oc.readTree(jsonParser);
      return deserializeHistoryDataSnapshot(node);
   }


   private static HistorySnapshotEntity deserializeHistoryDataSnapshot(
         JsonNode node) {
      Long timestamp =
         node.get(JsonHistoricalConstants.TIMESTAMP).longValue();
      byte[] binaryData = null;
      // The data field is omitted for snapshots without content.
      JsonNode dataNode = node.get(JsonHistoricalConstants.DATA);
      if (dataNode != null) {
         try {
            // A text node's value is decoded as base64; if decoding fails, the IOException is
            // swallowed and the snapshot gets null content instead of failing the whole import.
            binaryData = dataNode.binaryValue();
         } catch (IOException e) {
            // no-op, data field will be set to null
         }
      }

      // A missing vmw-Data field gives the same entity as one the serializer wrote without
      // content.
      HistorySnapshotEntity historyDataSnapshot =
         new HistorySnapshotEntity(new Date(timestamp), binaryData);
      return historyDataSnapshot;
   }
}

/*
 * Writes one HistorySnapshotEntity as a JSON object: its timestamp goes under vmw-Timestamp as
 * epoch milliseconds, and its bytes go under vmw-Data only when content is present.
 */
package com.vmware.cis.license.embedded.server.core.history.importexport.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;

import java.io.IOException;

/**
 * Jackson {@link StdSerializer} for objects {@link HistorySnapshotEntity}.
 *
 */
public class JsonHistoryDataSnapshotSerializerImpl extends
      StdSerializer<HistorySnapshotEntity> {

   public JsonHistoryDataSnapshotSerializerImpl() {
      super(HistorySnapshotEntity.class);
   }


   @Override
   public void serialize(HistorySnapshotEntity historySnapshot,
         JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
         throws IOException, JsonProcessingException {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeNumberField(JsonHistoricalConstants.TIMESTAMP,
            historySnapshot.getTimestamp().getTime());
      // Null content leaves the field out instead of writing null; the deserializer reads an
      // absent field back as null content.
      if (historySnapshot.getContent() != null) {
         // writeBinaryField encodes the bytes as a base64 string using Jackson's default variant.
         jsonGenerator.writeBinaryField(JsonHistoricalConstants.DATA,
               historySnapshot.getContent());
      }
      jsonGenerator.writeEndObject();
   }
}

package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the deserializers: subclasses read from a stream, and deserializeData(byte[]) reads
 * from the given bytes.
 */
public abstract class BaseDeserializer<T> implements Deserializer<T> {

   /**
    * Reads the data from the stream, which is left open.
    */
   public abstract T deserializeData(InputStream inputStream)
         throws DeserializeException, IOException;

   /**
    * An IOException of the stream method (unreadable data) becomes a CorruptedDataException.
    */
   @Override
   public T deserializeData(byte[] data) throws DeserializeException {
      try {
         return deserializeData(new ByteArrayInputStream(data));
      } catch (IOException e) {
         throw new DeserializeException.CorruptedDataException("Failed to deserialize data", e);
      }
   }
}

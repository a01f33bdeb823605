package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the serializers: subclasses write to a stream, and serializeData(T) collects that
 * output into a byte array.
 */
public abstract class BaseSerializer<T> implements Serializer<T> {

   /**
    * Writes the data to the stream, which is left open.
    */
   public abstract void serializeData(T data, OutputStream outputStream)
         throws SerializeException, IOException;

   /**
    * An IOException of the stream method becomes a SerializeException.
    */
   @Override
   public byte[] serializeData(T data) throws SerializeException {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      try {
         serializeData(data, outputStream);
      } catch (IOException e) {
         throw new SerializeException("Failed to serialize data", e);
      }
      return outputStream.toByteArray();
   }
}

package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Deserializer wrapper which gunzips the input before the wrapped deserializer reads it. Input
 * that is not gzip fails with an IOException (CorruptedDataException from deserializeData(byte[])).
 */
public class GZipDeserializerWrapperImpl<T> extends BaseDeserializer<T> implements Deserializer<T> {

   private final BaseDeserializer<T> _deserializer;

   public GZipDeserializerWrapperImpl(BaseDeserializer<T> deserializer) {
      _deserializer = deserializer;
   }

   @Override
   public T deserializeData(InputStream inputStream) throws DeserializeException, IOException {
      return _deserializer.deserializeData(new GZIPInputStream(inputStream));
   }
}

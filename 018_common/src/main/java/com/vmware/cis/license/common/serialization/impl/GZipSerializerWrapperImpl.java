package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Serializer wrapper which gzip-compresses the output of the wrapped serializer.
 */
public class GZipSerializerWrapperImpl<T> extends BaseSerializer<T> implements Serializer<T> {

   private final BaseSerializer<T> _serializer;

   public GZipSerializerWrapperImpl(BaseSerializer<T> serializer) {
      _serializer = serializer;
   }

   @Override
   public void serializeData(T data, OutputStream outputStream)
         throws SerializeException, IOException {
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
      _serializer.serializeData(data, gzipOutputStream);
      // finish writes the rest of the compressed data and the trailer, leaving the stream open.
      gzipOutputStream.finish();
   }
}

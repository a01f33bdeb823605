package com.vmware.cis.kv.client;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the values of a client cache into bytes and back.
 */
public interface ValueMarshaller {
   void marshal(Object value, OutputStream out);

   Object unmarshal(InputStream in);
}

package com.vmware.cis.license.common.serialization;

/**
 * Reads back objects of type T from the bytes written by the matching Serializer.
 */
public interface Deserializer<T> {

   T deserializeData(byte[] data) throws DeserializeException;
}

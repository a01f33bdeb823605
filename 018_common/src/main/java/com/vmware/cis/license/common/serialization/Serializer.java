package com.vmware.cis.license.common.serialization;

/**
 * Turns objects of type T into bytes that the matching Deserializer reads back.
 */
public interface Serializer<T> {

   byte[] serializeData(T data) throws SerializeException;
}

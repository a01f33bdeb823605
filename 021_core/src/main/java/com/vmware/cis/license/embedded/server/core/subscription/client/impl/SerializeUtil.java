/*
 * Round-trips product restriction arrays through gzip-compressed JSON byte arrays. Each method
 * wraps the matching JSON serializer or deserializer in a new gzip wrapper on every call. Bytes
 * from the first method are meant to be read back by the second.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.impl.GZipDeserializerWrapperImpl;
import com.vmware.cis.license.common.serialization.impl.GZipSerializerWrapperImpl;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

public class SerializeUtil {

   public static byte[] serialzeRestrictionsToGzippedByteArray(LicenseProductRestriction[] value) throws SerializeException {
      GZipSerializerWrapperImpl<LicenseProductRestriction[]> gzipSerializerWrapper = new GZipSerializerWrapperImpl<>(
            new JsonLicenseProductRestrictionsSerializerImpl());
      return gzipSerializerWrapper.serializeData(value);
   }

   public static LicenseProductRestriction[] deserialzeGzippedByteArrayToRestrictions(byte[] value) throws DeserializeException {
      GZipDeserializerWrapperImpl<LicenseProductRestriction[]> gzipDeserializerWrapper = new GZipDeserializerWrapperImpl<>(
            new JsonLicenseProductRestrictionsDeserializerImpl());
      return gzipDeserializerWrapper.deserializeData(value);
   }
}

/*
 * Turns LicenseKeyDetails into bytes and back by wrapping a JSON serializer or deserializer inside
 * a GZip wrapper, which does the conversion. A metadata version string selects the JSON codec
 * through two private factories. Only the dev version is accepted; any other value, null included,
 * makes the factory throw before the data is touched. Encoding and decoding each build fresh codec
 * objects per call, so no state is shared between calls.
 */
package com.vmware.cis.license.common.domain.myvmware;

import com.vmware.cis.license.common.domain.myvmware.impl.JsonLicenseKeyDetailsDeserializerImpl;
import com.vmware.cis.license.common.domain.myvmware.impl.JsonLicenseKeyDetailsSerializerImpl;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.cis.license.common.serialization.impl.GZipDeserializerWrapperImpl;
import com.vmware.cis.license.common.serialization.impl.GZipSerializerWrapperImpl;

public class EncodeUtil {

   /**
    * The only version string either factory accepts.
    */
   public static final String LICENSE_METADATA_VERSION_DEV = "dev";

   public static byte[] encodeLicenseKeyDetails(final LicenseKeyDetails licenseKeyDetails,
         final String version) throws SerializeException {
      final BaseSerializer<LicenseKeyDetails> jsonLicenseKeyDetailsSerializer =
            createJsonLicenseKeyDetailsSerializer(version);
      final GZipSerializerWrapperImpl<LicenseKeyDetails> zipSerializerWrapper =
            new GZipSerializerWrapperImpl<>(jsonLicenseKeyDetailsSerializer);

      // A SerializeException from the factory or from the wrapper reaches the caller unchanged.
      return zipSerializerWrapper.serializeData(licenseKeyDetails);
   }

   public static LicenseKeyDetails decodeLicenseKeyDetails(final byte[] data,
         final String version) throws DeserializeException {
      final BaseDeserializer<LicenseKeyDetails> jsonLicenseKeyDetailsDeserializer =
            createJsonLicenseKeyDetailsDeserializer(version);
      final GZipDeserializerWrapperImpl<LicenseKeyDetails> zipDeserializerWrapper =
            new GZipDeserializerWrapperImpl<>(jsonLicenseKeyDetailsDeserializer);

      // A DeserializeException from the factory or from the wrapper reaches the caller unchanged.
      return zipDeserializerWrapper.deserializeData(data);
   }

   private static BaseSerializer<LicenseKeyDetails> createJsonLicenseKeyDetailsSerializer(
         final String version)
               throws SerializeException {
      // Case-sensitive match, so "Dev" and null both fall through to the exception.
      if (LICENSE_METADATA_VERSION_DEV.equals(version)) {
         final BaseSerializer<LicenseKeyDetails> jsonLicenseKeyDetailsSerializer =
               new JsonLicenseKeyDetailsSerializerImpl();
         return jsonLicenseKeyDetailsSerializer;
      } else {
         throw new SerializeException("Unsupported version: " + version, null);
      }
   }

   private static BaseDeserializer<LicenseKeyDetails> createJsonLicenseKeyDetailsDeserializer(
         final String version)
               throws DeserializeException {
      // Same rule as the serializer factory, so only data tagged with the dev version can be
      // decoded.
      if (LICENSE_METADATA_VERSION_DEV.equals(version)) {
         final BaseDeserializer<LicenseKeyDetails> jsonLicenseKeyDetailsDeserializer =
               new JsonLicenseKeyDetailsDeserializerImpl();
         return jsonLicenseKeyDetailsDeserializer;
      } else {
         throw new DeserializeException("Unsupported version: " + version);
      }
   }
}

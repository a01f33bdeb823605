/*
 * Reads a JSON array of product details from a stream with Jackson and converts it to
 * LicenseProductRestriction objects using ProductDetailsDataToProductRestrictionConverter. Each
 * call builds its own ObjectMapper, configured to leave the caller's stream open. Any IOException
 * from parsing is rethrown as a CorruptedDataException.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deserializes json format into array of LicenseProductRestriction
 *
 */
public class JsonLicenseProductRestrictionsDeserializerImpl
     extends BaseDeserializer<LicenseProductRestriction[]>
{
   @Override
   public LicenseProductRestriction[] deserializeData(InputStream inputStream) throws DeserializeException, IOException {
       ObjectMapper objectMapper = new ObjectMapper();
       // With AUTO_CLOSE_SOURCE disabled, Jackson does not close the input stream when parsing
       // ends, so closing it stays the caller's job.
       configureObjectMapper(objectMapper);
       try {
          LicenseProductRestriction[] restrictions = deserializeProductRestrictions(inputStream, objectMapper);
          return restrictions;
       } catch (IOException e) {
          throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
       }
   }

   private void configureObjectMapper(ObjectMapper objectMapper) {
      objectMapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
   }

   private LicenseProductRestriction[] deserializeProductRestrictions(
         InputStream inputStream,
         ObjectMapper objectMapper) throws JsonParseException, JsonMappingException, IOException {
      // The JSON must be an array whose elements map to ProductDetailsData. The converter then
      // turns each element into one restriction, keeping the same order.
      ProductDetailsData[] productDetails = objectMapper.readValue(inputStream, ProductDetailsData[].class);
      return ProductDetailsDataToProductRestrictionConverter.buildLicenseProductRestrictions(productDetails);
   }
}

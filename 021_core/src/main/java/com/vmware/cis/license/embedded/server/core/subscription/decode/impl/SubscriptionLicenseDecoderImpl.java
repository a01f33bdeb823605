/*
 * Builds LicenseInfo objects for subscription licenses from a serial number, an expiration date
 * and product restrictions. The restrictions come either as an array or as a Base64 string of
 * gzipped serialized data. Both public methods hand LicenseInfoImpl the same kind of property
 * array, derived only from the expiration date. The encoded path decodes Base64 first and then
 * deserializes, wrapping a DeserializeException in DecodeSubscriptionException. The class has no
 * fields, so calls share no state.
 */
package com.vmware.cis.license.embedded.server.core.subscription.decode.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.misc.ExpirationUtil;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SerializeUtil;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubscriptionLicenseDecoderImpl implements SubscriptionLicenseDecoder {

   /**
    * Restrictions are passed through unchanged, so unlike the String overload this body decodes
    * nothing and throws no DecodeSubscriptionException of its own.
    */
   @Override
   public LicenseInfo decodeSubscriptionLicense(String serialNumber, 
                                                Calendar expirationDate,
                                                LicenseProductRestriction[] restrictions) 
                                                      throws DecodeSubscriptionException {
      LicenseInfo subscriptionLicenseInfo = new LicenseInfoImpl(serialNumber, 
                                                                expirationDate,
                                                                restrictions, 
                                                                getPropertiesForLicenseInfo(expirationDate));
      return subscriptionLicenseInfo;
   }

   @Override
   public LicenseInfo decodeSubscriptionLicense(String serialNumber, 
                                                Calendar expirationDate,
                                                String encodedRestrictions) 
                                                      throws DecodeSubscriptionException {

      // Restrictions are decoded before LicenseInfoImpl is constructed, so malformed input fails
      // the whole call and no LicenseInfo is built.
      LicenseInfo subscriptionLicenseInfo = new LicenseInfoImpl(serialNumber, 
                                                                expirationDate, 
                                                                decodeRestrictions(encodedRestrictions), 
                                                                getPropertiesForLicenseInfo(expirationDate));
      return subscriptionLicenseInfo;

   }
   
   private static LicenseProductRestriction[] decodeRestrictions(String encodedRestrictions) throws DecodeSubscriptionException {
      try {
         // The deserializer takes the gzipped bytes, so the Base64 text must be turned into raw
         // bytes before anything else.
         byte[] data = CodecUtil.decodeBase64(encodedRestrictions);
         LicenseProductRestriction[] decodedRestrcitions =
               SerializeUtil.deserialzeGzippedByteArrayToRestrictions(data);
         return decodedRestrcitions;
      } catch (DeserializeException e) {
         // The DeserializeException is kept as the cause, so the underlying reason reaches the
         // caller.
         throw new DecodeSubscriptionException("Deserialization of product restrictions for subscription license failed.", e);
      }
   }
   
   /**
    * The cloud subscription property is always first, followed by the expiration properties in the
    * order ExpirationUtil returns them.
    */
   private static KeyAnyValue[] getPropertiesForLicenseInfo(Calendar expiration) {
      ArrayList<KeyAnyValue> licenseInfoProperties = new ArrayList<KeyAnyValue>();
      licenseInfoProperties.add(CloudSubscriptionUtil.buildCloudSubscriptionProperty());
      List<KeyAnyValue> licenseExpirationProperties = ExpirationUtil.getExpirationProperties(expiration);
      licenseInfoProperties.addAll(licenseExpirationProperties);
      // The array is sized to the list, so toArray fills it directly and returns that same array.
      return licenseInfoProperties.toArray(new KeyAnyValue[licenseInfoProperties.size()]);
   }
}

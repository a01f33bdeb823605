package com.vmware.cis.license.embedded.server.core.subscription.decode;

import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

import java.util.Calendar;

/**
 * Utility for decoding subscription license information
 */
public interface SubscriptionLicenseDecoder {
   
   /**
    * @param serialNumber name of the subscription license
    * @param expirationDate expiration of the subscription license
    * @param encodedRestrictions Base64 encoded, gzipped product restrictions
    * @throws DecodeSubscriptionException if the restrictions cannot be deserialized
    * @return the decoded license information
    */
   LicenseInfo decodeSubscriptionLicense(String serialNumber, 
                                         Calendar expirationDate, 
                                         String encodedRestrictions) throws DecodeSubscriptionException;
   
   /**
    * @param serialNumber name of the subscription license
    * @param expirationDate expiration of the subscription license
    * @param restrictions product restrictions of the subscription license
    * @throws DecodeSubscriptionException
    * @return the license information
    */
   LicenseInfo decodeSubscriptionLicense(String serialNumber, 
                                         Calendar expirationDate, 
                                         LicenseProductRestriction[] restrictions) throws DecodeSubscriptionException;
}

package com.vmware.cis.license.embedded.server.core.management.decode;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;

/**
 * Builds LicenseInfo for subscription licenses, either from an add spec or from a stored entity.
 */
public interface SubscriptionLicenseDecodeHelper {
   /**
    * Decode {@link LicenseInfo} from {@link SubscriptionLicenseAddSpec} object
    * @param subscriptionLicenseAddSpec
    * @return {@link LicenseInfo}
    * @throws DecodeSubscriptionException
    */
   LicenseInfo decodeSubscriptionLicenseAddSpec(SubscriptionLicenseAddSpec subscriptionLicenseAddSpec)
         throws DecodeSubscriptionException;

   /**
    * Decode {@link LicenseInfo} from {@link SubscriptionLicenseEntity} object.
    *
    * @param subscriptionLicenseEntity
    * @return {@link LicenseInfo}
    * @throws DecodeSubscriptionException
    */
   LicenseInfo decodeSubscriptionLicense(SubscriptionLicenseEntity subscriptionLicenseEntity)
         throws DecodeSubscriptionException;
}

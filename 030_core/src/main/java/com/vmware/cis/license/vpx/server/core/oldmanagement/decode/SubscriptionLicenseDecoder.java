package com.vmware.cis.license.vpx.server.core.oldmanagement.decode;

import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.vim.binding.vim.LicenseManager;

/**
 * Builds the LicenseInfo of a licence entity whose asset is under subscription.
 */
public interface SubscriptionLicenseDecoder {
   LicenseManager.LicenseInfo decodeSubscriptionLicense(LicenseEntity licenseEntity)
         throws DecodeSubscriptionException;
}

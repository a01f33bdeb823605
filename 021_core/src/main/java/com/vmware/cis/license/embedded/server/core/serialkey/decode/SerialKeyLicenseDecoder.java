/*
 * Declares how a serial key and its add-on feature ids are decoded into serial key license info
 * through a supplied DLF provider. The eval variant also takes an end date, and both may throw
 * DlfLicenseDataDecoderException.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;

import java.util.Calendar;

public interface SerialKeyLicenseDecoder {

   SerialKeyLicenseInfo decodeLicense(String serialKey, String[] addonFeatures, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException;

   SerialKeyLicenseInfo decodeEvalLicense(String serialKey, String[] addonFeatures, Calendar endDate,
         DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException;

}

/*
 * Masks license keys in license data objects before they are passed on, but only for embedded OEM
 * licenses. The public varargs method sends each object to the private overload, which picks by
 * type. A LicenseAssignment is handled through its assigned LicenseInfo, and any other DataObject
 * type is left untouched. For a qualifying LicenseInfo, the top-level key and the keys of its
 * nested "LicenseInfo" properties are overwritten in place, so the callers' own objects are
 * modified.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.DataObfuscator;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseInfoUtil;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.DataObject;

import java.util.List;

/**
 * An implementation of the {@link DataObfuscator} interface which iterates over and searches for
 * {@link DataObject}s with sensitive information and performs obfuscation on them. Sensitive
 * information will be considered the license keys of embedded OEM licenses.
 */
public class LicenseDataObfuscatorImpl implements DataObfuscator {

   @Override
   public void obfuscateDataObject(DataObject... dataObjects) {
      if (Util.isNullOrEmpty(dataObjects)) {
         return;
      }

      for (DataObject dataObject : dataObjects) {
         obfuscateDataObject(dataObject);
      }
   }

   private void obfuscateDataObject(DataObject dataObject) {
      if (dataObject == null) {
         return;
      }
      // Null entries are skipped above, so one null in the array does not stop the rest from being
      // masked.
      if (dataObject instanceof LicenseAssignmentManager.LicenseAssignment) {
         obfuscateLicenseAssignment((LicenseAssignmentManager.LicenseAssignment) dataObject);
      } else if (dataObject instanceof LicenseManager.LicenseInfo) {
         obfuscateLicenseInfo((LicenseManager.LicenseInfo) dataObject);
      }
   }

   private static void obfuscateLicenseAssignment(LicenseAssignmentManager.LicenseAssignment dataObject) {
      assert dataObject != null;
      obfuscateLicenseInfo(dataObject.getAssignedLicense());
   }

   private static void obfuscateLicenseInfo(LicenseManager.LicenseInfo dataObject) {
      assert dataObject != null;

      // Need to obfuscate only embedded keys.
      if (!LicenseInfoUtil.isEmbeddedOemLicenseInfo(dataObject)) {
         return;
      }

      maskLicenseKeyInLicenseInfo(dataObject);
      // Nested license infos are read from the "LicenseInfo" property. They are masked because
      // their parent is embedded OEM, and they are not checked on their own.
      List<LicenseManager.LicenseInfo> subInfos = (List) LicenseInfoUtil.getLicenseProperties(
            dataObject, "LicenseInfo");
      if (!Util.isNullOrEmpty(subInfos)) {
         for (LicenseManager.LicenseInfo subInfo : subInfos) {
            maskLicenseKeyInLicenseInfo(subInfo);
         }
      }
   }

   private static void maskLicenseKeyInLicenseInfo(LicenseManager.LicenseInfo dataObject) {
      // The stored key is replaced by LicenseUtil's masked form of it.
      final String licenseKey = dataObject.getLicenseKey();
      final String maskedKey = LicenseUtil.maskLicenseKey(licenseKey);
      dataObject.setLicenseKey(maskedKey);
   }
}

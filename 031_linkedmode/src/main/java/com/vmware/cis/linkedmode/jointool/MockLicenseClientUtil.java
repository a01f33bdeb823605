/*
 * Implements LicenseClientUtil without contacting any license service. Construction prints a
 * warning to stderr, and isFeatureAvailable returns a flag that starts true and ignores its
 * arguments. setLicensed changes that flag, and the two in-use updates do nothing.
 */
package com.vmware.cis.linkedmode.jointool;

import com.vmware.vim.binding.cis.cm.ServiceInfo;

import java.util.List;

public class MockLicenseClientUtil implements LicenseClientUtil {

   private boolean _licensed;

   public MockLicenseClientUtil() {
      _licensed = true; // Default is to always allow, should be set to "false" explicitly only for testing

      System.err.println("*** WARNING *** Licensing disabled! Should not be used in production!");

   }
   @Override
   public boolean isFeatureAvailable(List<ServiceInfo> cmInfo, String labelModeFeatureKey) {
      return _licensed;
   }

   public void setLicensed(boolean licensed) {
      _licensed = licensed;
   }

   @Override
   public void updateFeatureInUse(List<ServiceInfo> cmInfo, String productId) {}

   @Override
   public void clearFeatureInUse(List<ServiceInfo> cmInfo, String productId){}
}

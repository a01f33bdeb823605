/*
 * Declares license operations over lists of ServiceInfo: whether a feature key is available, and
 * marking or clearing a product as in use.
 */
package com.vmware.cis.linkedmode.jointool;

import com.vmware.vim.binding.cis.cm.ServiceInfo;

import java.util.List;

public interface LicenseClientUtil {

   boolean isFeatureAvailable(List<ServiceInfo> cmInfo, String labelModeFeatureKey) throws Exception;

   void updateFeatureInUse(List<ServiceInfo> cmInfo, String productId) throws Exception;

   void clearFeatureInUse(List<ServiceInfo> cmInfo, String productId) throws Exception;
}

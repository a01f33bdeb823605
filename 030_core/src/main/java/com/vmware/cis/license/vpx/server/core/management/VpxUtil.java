/*
 * Classifies an asset entity as a host when its instance id begins with "host-"; a null entity is
 * never treated as a host.
 */
package com.vmware.cis.license.vpx.server.core.management;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;

public class VpxUtil {
   public static boolean isHostAsset(AssetEntity ae) {
      if (ae == null) {
         return false;
      }
      return ae.getInstanceId().startsWith("host-");
   }
}

/*
 * Supplies fixed values for two predicate properties of a query model: license expiry always reads
 * false and the expiry-restriction flag always reads true.
 */
package com.vmware.cis.data.internal.adapters.wcp.model;

import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.QueryModel;

@QueryModel(value = "com.vmware.wcp.ClusterModel")
public class WcpClusterExtendedDataModel {
   
   @PredicateProperty(value = "com.vmware.wcp.ClusterModel/license_expired")
   public static boolean getLicenseExpired() {
      // No arguments or state are read, so every query sees this same value.
      return false;
   }
   
   @PredicateProperty(value = "com.vmware.wcp.ClusterModel/apply_license_expiry_restrictions")
   public static boolean getApplyLicenseExpiryRestrictions() {
      return true;
   }
}

/*
 * Mutable public-field record describing one license key together with its account, order,
 * contract and activity records. EncodeUtil turns it into bytes and back.
 */
package com.vmware.cis.license.common.domain.myvmware;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class LicenseKeyDetails {

   public AccountDetails accountDetails;
   // Product name associated with this license key information
   public String productName;
   // License key value
   public String licenseKey;
   /**
    * Primitive long, so the quantity is 0 when it is never set, not null.
    */
   public long licenseQuantity;
   public String unitOfMeasure;
   public String folderLocation;
   public String licenseKeyNotes;
   public KeyAnyValue[] customLabels;
   public OrderDetails[] orderDetails;
   public ContractDetails[] contractDetails;
   public ActivityDetails[] activityDetails;

   public LicenseKeyDetails() {
   }
}

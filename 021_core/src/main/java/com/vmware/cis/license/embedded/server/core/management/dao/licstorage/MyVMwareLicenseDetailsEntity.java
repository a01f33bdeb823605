package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import java.util.Date;

/**
 * This class holds details of My VMware license from details resource.
 */
public class MyVMwareLicenseDetailsEntity {
   // license details json
   private String _data;

   // version of the license data
   private String _version;

   // timestamp of last license update retrieved from MyVMware
   private Date _lastUpdateTimestamp;

   public MyVMwareLicenseDetailsEntity(String data, String version,
         Date lastUpdateTimestamp) {
      // Held as a raw JSON string; nothing here parses it, so malformed text is accepted.
      _data = data;
      _version = version;
      // The Date is kept by reference rather than copied.
      _lastUpdateTimestamp = lastUpdateTimestamp;
   }

   /**
    * Gets details data as JSON string
    * 
    * @return details data as JSON string
    */
   public String getData() {
      return _data;
   }

   /**
    * Gets data version
    * 
    * @return data version
    */
   public String getVersion() {
      return _version;
   }

   /**
    * Gets date of last license update received from MyVMware
    * 
    * @return date of last license update received from MyVMware
    */
   public Date getLastUpdateTimestamp() {
      return _lastUpdateTimestamp;
   }
}

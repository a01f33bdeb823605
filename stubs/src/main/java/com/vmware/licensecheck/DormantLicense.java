// Stand-in for the licence checker data object com.vmware.licensecheck.DormantLicense (outside code).
package com.vmware.licensecheck;

/** One licence description read from a licence description file (DLF); see {@link DLFInputStreamFactory}. */
public class DormantLicense {

   private final String _productId;
   private final String _licenseVersion;
   private final String _data;
   private final String _hash;
   private final String _hash2;
   private final String _dataHash;

   public DormantLicense(String productId, String licenseVersion, String data, String hash, String hash2,
         String dataHash) {
      _productId = productId;
      _licenseVersion = licenseVersion;
      _data = data;
      _hash = hash;
      _hash2 = hash2;
      _dataHash = dataHash;
   }

   public String getProductId() {
      return _productId;
   }

   public String getLicenseVersion() {
      return _licenseVersion;
   }

   public String getData() {
      return _data;
   }

   public String getHash() {
      return _hash;
   }

   public String getHash2() {
      return _hash2;
   }

   public String getDataHash() {
      return _dataHash;
   }
}

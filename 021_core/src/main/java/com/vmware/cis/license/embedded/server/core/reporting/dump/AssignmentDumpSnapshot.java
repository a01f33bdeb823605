package com.vmware.cis.license.embedded.server.core.reporting.dump;

import com.vmware.cis.license.embedded.server.core.reporting.data.VCenter;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.SnapshotImpl;

/**
 * One license assignment as written to a dump. Cost unit, capacity, usage and timestamp are
 * inherited from SnapshotImpl; this class adds key, product, asset and VC identity.
 */
public class AssignmentDumpSnapshot extends SnapshotImpl {

   private static final long serialVersionUID = 1L;

   // License key's serial key
   private String _serialKey;

   // Product name
   private String _productName;

   // Expiration date
   private long _expirationTimeStamp;

   // Asset identifier
   private String _assetId;

   // VC GUID
   private String _scope;

   // VC name
   private String _vcName;

   // Group of VCs
   private VCenter[] _vcGroup;

   /**
    * Gets the serial key attribute for this license key
    *
    * @return the serial key string
    */
   public String getSerialKey() {
      return _serialKey;
   }

   /**
    * Sets the serial key attribute for this license key
    */
   public void setSerialKey(String serialKey) {
      _serialKey = serialKey;
   }

   /**
    * Gets the product name
    *
    * @return the product name
    */
   public String getProductName() {
      return _productName;
   }

   /**
    * Sets the product name for this entry
    *
    * @param productName the product name
    */
   public void setProductName(String productName) {
      _productName = productName;
   }

   /**
    * The timestamp when this license expires
    *
    * @return the expiration timestamp
    */
   public long getExpirationTimestamp() {
      return _expirationTimeStamp;
   }

   /**
    * Sets the expiration timestamp when this license expires
    *
    * @param expirationTimeStamp the expiration timestamp
    */
   public void setExpirationTimeStamp(long expirationTimeStamp) {
      _expirationTimeStamp = expirationTimeStamp;
   }

   /**
    * Returns the asset identifier.
    */
   public String getAssetId() {
      return _assetId;
   }

   /**
    * Sets the asset identifier
    */
   public void setAssetId(String assetId) {
      _assetId = assetId;
   }

   /**
    * Returns the VC GUID.
    */
   public String getScope() {
      // When the scope is non-null, BaseDumpWriterImpl prints its position alone and ignores the
      // VC group.
      return _scope;
   }

   /**
    * Sets the VC name.
    *
    * @param vcName The VC name.
    */
   public void setVcName(String vcName) {
      _vcName = vcName;
   }

   /**
    * Gets the VC name.
    */
   public String getVcName() {
      return _vcName;
   }

   /**
    * Sets the VC GUID.
    */
   public void setScope(String scope) {
      _scope = scope;
   }

   /**
    * Gets the group of VCs.
    */
   public VCenter[] getVcGroup() {
      // Returns the stored array itself, so changes made by a caller are seen by this snapshot.
      return _vcGroup;
   }

   /**
    * Sets the group of VCs.
    * @param vcGroup Array of VCs.
    */
   public void setVcGroup(VCenter[] vcGroup) {
      // Keeps the caller's array as given rather than a copy.
      _vcGroup = vcGroup;
   }
}

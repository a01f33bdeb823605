package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

/**
 * Represents serial keys based global license objects in management storage.
 * Each global license object contains information about serial keys from which
 * this license is derived.
 * 
 */
public class SerialKeyLicenseEntity extends LicenseEntity {
   // list of serial key strings participating in this license
   private String[] _serialKeys;

   // Details of the myVMware serial key based global licenses
   private MyVMwareLicenseDetailsEntity[] _licenseDetailsEntities;

   /**
    * Creates serial key license entity
    * 
    * @param id
    *           serial key license id
    * @param name
    *           name of the serial key license
    * @param serialKeys
    *           serial keys associated with global license
    */
   public SerialKeyLicenseEntity(String id, String name, String[] serialKeys) {
      // Passes null properties, so getProperties() returns null rather than an empty list for
      // entities built this way.
      super(id, name, null);
      // License details stay null with this constructor and the next one.
      _serialKeys = serialKeys;
   }

   /**
    * Creates serial key license entity with additional properties
    * 
    * @param id
    *           serial key license id
    * @param name
    *           name of the serial key license
    * @param serialKeys
    *           serial keys associated with global license
    * @param properties
    *           object additional properties
    */
   public SerialKeyLicenseEntity(String id, String name, String[] serialKeys,
         List<Pair<String, String>> properties) {
      // License details are not set here, so getLicenseDetailsEntities() returns null.
      super(id, name, properties);
      _serialKeys = serialKeys;
   }

   /**
    * Creates serial key license entity with defined response object details
    * 
    * @param id
    *           serial key license id
    * @param name
    *           name of the serial key license
    * @param serialKeys
    *           serial keys associated with global license
    * @param licenseDetailsEntities
    *           serial key license details from response object
    * @param properties
    *           object additional properties
    */
   public SerialKeyLicenseEntity(String id, String name, String[] serialKeys,
         MyVMwareLicenseDetailsEntity[] licenseDetailsEntities,
         List<Pair<String, String>> properties) {
      // Both arrays are kept by reference, so later changes to the caller's arrays show through.
      super(id, name, properties);
      _serialKeys = serialKeys;
      _licenseDetailsEntities = licenseDetailsEntities;
   }

   /**
    * Gets list of serial keys associated with license
    * 
    * @return list of serial keys associated with license
    */
   public String[] getSerialKeys() {
      // Returns the stored array itself, not a copy; changing its elements changes this license's
      // serial keys.
      return _serialKeys;
   }

   /**
    * Gets details of the global license
    * 
    * @return details of the global license or null if not defined
    */
   public MyVMwareLicenseDetailsEntity[] getLicenseDetailsEntities() {
      // Null unless the five-argument constructor was used with a non-null array.
      return _licenseDetailsEntities;
   }
}

package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Base class for objects holding data about available licenses. Subclass
 * hierarchy represents different types for a license.
 */
public class LicenseDescriptionEntity {
   private String _id;

   public LicenseDescriptionEntity(String id) {
      // The id is the only state held here and has no setter, so it stays fixed after
      // construction.
      _id = id;
   }

   /**
    * Gets id of the license this description corresponds to.
    * 
    * @return id of the license this description corresponds to.
    */
   public String getId() {
      return _id;
   }
}

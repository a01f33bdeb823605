package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

/**
 * Base class for objects holding data about available licenses. Subclass
 * hierarchy represents different types for a license.
 * 
 */
public class LicenseEntity {
   // id of the license(globally unique by it's nature)
   private String _id;

   private String _name;

   // some additional properties of the license
   private List<Pair<String, String>> _properties;

   /**
    * Creates license entity
    * 
    * @param id
    *           license id
    * @param name
    *           name of a license
    * @param properties
    *           list of license properties
    */
   public LicenseEntity(String id, String name, List<Pair<String, String>> properties) {
      // There are no setters, so id and name stay fixed once built.
      _id = id;
      _name = name;
      // Kept by reference and may be null; the two-key SerialKeyLicenseEntity constructor passes
      // null here.
      _properties = properties;
   }

   /**
    * Gets id of the license
    * 
    * @return id of the license
    */
   public String getId() {
      return _id;
   }

   /**
    * Gets license name
    * 
    * @return license name
    */
   public String getName() {
      return _name;
   }

   /**
    * Gets list of license properties
    * 
    * @return list of license properties
    */
   public List<Pair<String, String>> getProperties() {
      return _properties;
   }
}

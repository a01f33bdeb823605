package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

/**
 * Represents a serial key license description object
 */
public class SerialKeyLicenseDescriptionEntity extends LicenseDescriptionEntity {
   // license name
   private String _name;

   // content of license(represents masked serial key)
   private String _content;

   // some additional properties of the license
   private List<Pair<String, String>> _properties;

   /**
    * Name, content and properties live only in this subclass, so code holding the base type sees
    * only the id.
    */
   public SerialKeyLicenseDescriptionEntity(String id, String name, String content,
         List<Pair<String, String>> properties) {
      super(id);
      _name = name;
      _content = content;
      // The list is kept by reference, not copied.
      _properties = properties;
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
    * Gets content of license
    * 
    * @return content of license(e.g. serial key as text)
    */
   public String getContent() {
      return _content;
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

package com.vmware.cis.cm.common.jaxb.healthstatus;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface generated in the
 * com.vmware.cis.cm.common.jaxb.healthstatus package.
 */
@XmlRegistry
public class ObjectFactory {

   /**
    * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.vmware.cis.cm.common.jaxb.healthstatus
    * 
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link HealthMessage }
    * 
    */
   public HealthMessage createHealthMessage() {
      // Each call returns a new instance with no fields set; nothing is cached or shared between
      // calls.
      return new HealthMessage();
   }

   /**
    * Create an instance of {@link HealthStatus }
    * 
    */
   public HealthStatus createHealthStatus() {
      // Each call returns a new instance with an empty message list and no status or schema
      // version set.
      return new HealthStatus();
   }

}

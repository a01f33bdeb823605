package com.vmware.cis.data.legacysvc;

/**
 * Settings of the legacy data service.
 */
public interface ServiceConfiguration {

   /**
    * @return the id of the node (LDU) whose vCenter and inventory services the users log in to
    */
   String getHomeLdu();
}

package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Allows tracking of various storage events
 */
public interface StorageEventListener {

   /** Enumeration of specifiers for different storage events */
   public static enum EventType {
      /**
       * Every handleEvent implementation must accept any constant added here.
       */
      LICENSE_DESCRIPTIONS_CHANGED
   }

   /**
    * Notifies listener about an event matching an 'eventType'
    *
    * @param eventType specifier of the event being reported
    */
   void handleEvent(EventType eventType);
}

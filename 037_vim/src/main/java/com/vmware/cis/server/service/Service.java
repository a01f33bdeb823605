/*
 * Registers every held managed object with the adapter server on start and unregisters the same
 * list on stop. setAdapterServer must come before start or stop whenever the list is non-empty.
 */
package com.vmware.cis.server.service;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.server.AdapterServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The query service's managed objects: served by the vmomi adapter server from start() until
 * stop().
 */
public class Service {
   private AdapterServer _adapterServer;
   private List<ManagedObject> _managedObjects = new ArrayList<>();

   public void setAdapterServer(AdapterServer adapterServer) {
      _adapterServer = adapterServer;
   }

   public void setManagedObjects(List<ManagedObject> managedObjects) {
      // Copies the list, so later changes to the caller's list don't change what start and stop
      // register.
      _managedObjects = new ArrayList<>(managedObjects);
   }

   public void start() {
      for (ManagedObject mo : _managedObjects) {
         _adapterServer.registerManagedObject(mo);
      }
   }

   public void stop() {
      for (ManagedObject mo : _managedObjects) {
         _adapterServer.unregisterManagedObject(mo);
      }
   }
}

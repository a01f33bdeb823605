/*
 * Registers each given managed object with the adapter server in the constructor, first stamping
 * the object's reference with that server's GUID; the class has no other methods.
 */
package com.vmware.cis.license.server.common.vmomi;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.server.AdapterServer;

import java.util.List;

/**
 * Registers managed objects in server.
 *
 *
 */
public class AdapterServerRegistrar {
   public AdapterServerRegistrar(AdapterServer adapterServer,
         List<ManagedObject> managedObjects) {

      for (ManagedObject mo : managedObjects) {
         mo._getRef().setServerGuid(adapterServer.getServerGuid());
         adapterServer.registerManagedObject(mo);
      }
   }
}

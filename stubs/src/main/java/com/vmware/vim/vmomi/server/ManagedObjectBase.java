// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.ManagedObjectBase (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

/**
 * Base of server-side managed objects: the reference's type is the WSDL name of the managed
 * object interface the class implements.
 */
public abstract class ManagedObjectBase implements ManagedObject {
   private final ManagedObjectReference _ref;

   protected ManagedObjectBase(String moId, AdapterServer adapterServer) {
      this(moId, adapterServer.getServerGuid());
   }

   protected ManagedObjectBase(String moId, String serverGuid) {
      _ref = new ManagedObjectReference(typeName(getClass()), moId, serverGuid);
   }

   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }

   private static String typeName(Class<?> c) {
      for (; c != null; c = c.getSuperclass()) {
         for (Class<?> i : c.getInterfaces()) {
            if (ManagedObject.class.isAssignableFrom(i) && i != ManagedObject.class) {
               return VmodlTypeMap.Factory.getTypeMap().getEvdatixType(i).getWsdlName();
            }
         }
      }
      return ManagedObject.class.getSimpleName();
   }
}

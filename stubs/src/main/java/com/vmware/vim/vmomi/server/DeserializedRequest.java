// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.DeserializedRequest (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.ManagedMethod;

/** A call as read from the request body: the target object, the method and its arguments. */
public class DeserializedRequest {
   private final ManagedObjectReference _moRef;
   private final ManagedMethod _managedMethod;
   private final Object[] _arguments;

   public DeserializedRequest(ManagedObjectReference moRef, ManagedMethod managedMethod,
         Object[] arguments) {
      _moRef = moRef;
      _managedMethod = managedMethod;
      _arguments = arguments;
   }

   public ManagedObjectReference getMoRef() {
      return _moRef;
   }

   /** The type of the target managed object, e.g. "AuthorizationService". */
   public String getMoType() {
      return _moRef.getType();
   }

   public ManagedMethod getManagedMethod() {
      return _managedMethod;
   }

   public Object[] getArguments() {
      return _arguments;
   }
}

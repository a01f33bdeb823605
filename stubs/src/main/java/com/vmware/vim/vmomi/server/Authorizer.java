// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.Authorizer (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.List;

/** Decides whether the caller of an activation holds the privileges the call needs. */
public interface Authorizer {
   void authorize(Activation activation, List<MoRefPrivilege> moRefPrivileges, Future result);

   /** A privilege required on an object. */
   class ObjectPrivilege {
      private final Object _object;
      private final String _privilege;

      public ObjectPrivilege(Object object, String privilege) {
         _object = object;
         _privilege = privilege;
      }

      public Object getObject() {
         return _object;
      }

      public String getPrivilege() {
         return _privilege;
      }

      @Override
      public String toString() {
         return _object + ":" + _privilege;
      }
   }

   /** A privilege required on a managed object. */
   class MoRefPrivilege extends ObjectPrivilege {
      public MoRefPrivilege(ManagedObjectReference moRef, String privilege) {
         super(moRef, privilege);
      }

      public ManagedObjectReference getManagedObjectReference() {
         return (ManagedObjectReference) getObject();
      }
   }

   interface Future {
      void setAuthorized();

      boolean isAuthorized();

      void setSecurityError(SecurityError securityError);

      /** The error set, null if none. */
      SecurityError getSecurityError();
   }
}

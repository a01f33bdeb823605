// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.ManagedMethod (outside code).
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;

import java.lang.reflect.Method;

/**
 * A method of a managed object binding interface: its name, the privilege it requires (read from
 * vmodl.privilege on the method) and the vmodl version it belongs to (vmodl.versionClass on the
 * method or its interface, else the version the caller's client speaks).
 */
public final class ManagedMethod {
   private final Method _method;
   private final VmodlVersion _version;

   public ManagedMethod(Method method, Class<?> callerVersionClass) {
      _method = method;
      versionClass v = method.getAnnotation(versionClass.class);
      if (v == null) {
         v = method.getDeclaringClass().getAnnotation(versionClass.class);
      }
      Class<?> versionMarker = v != null ? v.value() : callerVersionClass;
      _version = versionMarker != null ? VmodlVersion.fromVersionClass(versionMarker) : null;
   }

   public String getName() {
      return _method.getName();
   }

   /** The privilege id, null when the method declares none. */
   public String getPrivilegeId() {
      privilege p = _method.getAnnotation(privilege.class);
      return p != null ? p.value() : null;
   }

   public VmodlVersion getVersion() {
      return _version;
   }

   /** The binding method (without the trailing Future argument of its asynchronous form). */
   public Method getMethod() {
      return _method;
   }

   @Override
   public String toString() {
      return _method.getDeclaringClass().getSimpleName() + "." + _method.getName();
   }
}

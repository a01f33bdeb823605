// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.VmodlVersionMap (outside code).
package com.vmware.vim.vmomi.core.types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The vmodl versions of the packages loaded into a vmodl context. */
public final class VmodlVersionMap {
   private final Map<Class<?>, VmodlVersion> _versions = new LinkedHashMap<>();

   VmodlVersionMap(Collection<Class<?>> versionClasses) {
      for (Class<?> c : versionClasses) {
         VmodlVersion version = VmodlVersion.fromVersionClass(c);
         if (version != null) {
            _versions.put(c, version);
         }
      }
   }

   /** The version of a marker class, null if the context holds no such version. */
   public VmodlVersion getVersion(Class<?> versionClass) {
      return _versions.get(versionClass);
   }

   /** The version with this namespace and version id, null if there is none. */
   public VmodlVersion findVersion(String namespace, String versionId) {
      for (VmodlVersion version : _versions.values()) {
         if (version.getNamespace().equals(namespace) && version.getVersionId().equals(versionId)) {
            return version;
         }
      }
      return null;
   }

   public static final class Factory {
      private Factory() {
      }

      /** The version map of the global context (see {@link VmodlContext#initContext}). */
      public static VmodlVersionMap getEvdatixVersionMap() {
         return VmodlContext.getContext().getEvdatixVersionMap();
      }
   }
}

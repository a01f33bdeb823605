// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.VmodlVersion (outside code).
package com.vmware.vim.vmomi.core.types;

import java.util.Objects;

/**
 * A vmodl version, read from its version marker: an annotation type carrying evdatix.wsdlName
 * (the namespace, e.g. "cis.license") and evdatix.versionId (e.g. "2.0").
 */
public final class VmodlVersion {
   private final Class<?> _versionClass;
   private final String _namespace;
   private final String _versionId;

   private VmodlVersion(Class<?> versionClass, String namespace, String versionId) {
      _versionClass = versionClass;
      _namespace = namespace;
      _versionId = versionId;
   }

   /** The version a marker class names, or null if the class is no version marker. */
   static VmodlVersion fromVersionClass(Class<?> versionClass) {
      evdatix.wsdlName ns = versionClass.getAnnotation(evdatix.wsdlName.class);
      evdatix.versionId id = versionClass.getAnnotation(evdatix.versionId.class);
      if (ns == null || id == null) {
         return null;
      }
      return new VmodlVersion(versionClass, ns.value(), id.value());
   }

   public Class<?> getVersionClass() {
      return _versionClass;
   }

   public String getNamespace() {
      return _namespace;
   }

   public String getVersionId() {
      return _versionId;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof VmodlVersion && ((VmodlVersion) o)._versionClass == _versionClass;
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(_versionClass);
   }

   @Override
   public String toString() {
      return _namespace + "/" + _versionId;
   }
}

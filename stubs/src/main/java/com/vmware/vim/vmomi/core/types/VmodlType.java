// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.VmodlType (outside code).
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.wsdlName;

/** A vmodl type: a binding interface (or enum) and its WSDL name. */
public final class VmodlType {
   private final Class<?> _typeClass;
   private final String _wsdlName;

   VmodlType(Class<?> typeClass) {
      _typeClass = typeClass;
      wsdlName name = typeClass.getAnnotation(wsdlName.class);
      _wsdlName = name != null ? name.value() : typeClass.getSimpleName();
   }

   public Class<?> getTypeClass() {
      return _typeClass;
   }

   /** The WSDL name, e.g. the managed object type of a ManagedObjectReference. */
   public String getWsdlName() {
      return _wsdlName;
   }

   /** The type name of the type, as property specs name it. */
   public com.vmware.vim.binding.vmodl.TypeName getTypeName() {
      return new com.vmware.vim.binding.impl.vmodl.TypeNameImpl(this);
   }

   @Override
   public String toString() {
      return _wsdlName;
   }
}

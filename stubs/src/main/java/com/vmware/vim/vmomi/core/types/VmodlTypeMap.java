// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.VmodlTypeMap (outside code).
package com.vmware.vim.vmomi.core.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The vmodl types of the packages loaded into a vmodl context, by binding class and by WSDL name. */
public final class VmodlTypeMap {
   private final Map<String, VmodlType> _byName = new HashMap<>();

   VmodlTypeMap(Collection<Class<?>> typeClasses) {
      for (Class<?> c : typeClasses) {
         VmodlType type = new VmodlType(c);
         _byName.putIfAbsent(type.getWsdlName(), type);
      }
   }

   /** The vmodl type of a binding class; any binding class has one, loaded or not. */
   public VmodlType getEvdatixType(Class<?> typeClass) {
      VmodlType type = new VmodlType(typeClass);
      VmodlType loaded = _byName.get(type.getWsdlName());
      return loaded != null && loaded.getTypeClass() == typeClass ? loaded : type;
   }

   /** The loaded vmodl type of this WSDL name, null if there is none. */
   public VmodlType getEvdatixType(String wsdlName) {
      return _byName.get(wsdlName);
   }

   public static final class Factory {
      private Factory() {
      }

      /** The type map of the global context (see {@link VmodlContext#initContext}). */
      public static VmodlTypeMap getTypeMap() {
         return VmodlContext.getContext().getEvdatixTypeMap();
      }
   }
}

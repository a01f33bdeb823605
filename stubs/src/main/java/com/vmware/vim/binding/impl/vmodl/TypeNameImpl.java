// Stand-in for the vmodl binding type name implementation com.vmware.vim.binding.impl.vmodl.TypeNameImpl (outside code).
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.vmomi.core.types.VmodlType;

/** The type name of a vmodl type (its WSDL name). */
public class TypeNameImpl implements TypeName {
   private static final long serialVersionUID = 1L;
   private final String _name;

   public TypeNameImpl(String name) {
      _name = name;
   }

   public TypeNameImpl(VmodlType type) {
      this(type.getWsdlName());
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String toString() {
      return _name;
   }
}

// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.XSFacetImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.XSFacet;
import com.vmware.vim.binding.cis.metadata.XSFacetType;

public class XSFacetImpl implements XSFacet {
   private static final long serialVersionUID = 1L;

   private XSFacetType _type;
   private Object _value;

   public XSFacetImpl() {
   }

   @Override
   public XSFacetType getType() {
      return _type;
   }

   @Override
   public void setType(XSFacetType type) {
      _type = type;
   }

   @Override
   public Object getValue() {
      return _value;
   }

   @Override
   public void setValue(Object value) {
      _value = value;
   }
}

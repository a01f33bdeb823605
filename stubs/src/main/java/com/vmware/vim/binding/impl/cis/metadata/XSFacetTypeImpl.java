// Stand-in for the metadata binding data object class com.vmware.vim.binding.impl.cis.metadata.XSFacetTypeImpl (outside code).
package com.vmware.vim.binding.impl.cis.metadata;

import com.vmware.vim.binding.cis.metadata.XSFacetType;

public class XSFacetTypeImpl implements XSFacetType {
   private static final long serialVersionUID = 1L;

   private String _choice;

   public XSFacetTypeImpl() {
   }

   @Override
   public String getChoice() {
      return _choice;
   }

   @Override
   public void setChoice(String choice) {
      _choice = choice;
   }
}

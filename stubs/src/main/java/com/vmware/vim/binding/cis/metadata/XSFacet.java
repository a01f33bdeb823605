// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.XSFacet (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** An XML schema facet restricting a property value. */
@wsdlName("CisMetadataXSFacet")
public interface XSFacet extends DynamicData {
   XSFacetType getType();

   void setType(XSFacetType type);

   Object getValue();

   void setValue(Object value);
}

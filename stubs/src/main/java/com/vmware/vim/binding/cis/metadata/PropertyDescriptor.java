// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.PropertyDescriptor (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.wsdlName;

/** Describes a property: its type and the facets its values must meet. */
@wsdlName("CisMetadataPropertyDescriptor")
public interface PropertyDescriptor extends MemberDescriptor {
   TypeDescriptor getType();

   void setType(TypeDescriptor type);

   Boolean getImmutable();

   void setImmutable(Boolean immutable);

   XSFacet[] getStaticValueSpace();

   void setStaticValueSpace(XSFacet[] staticValueSpace);
}

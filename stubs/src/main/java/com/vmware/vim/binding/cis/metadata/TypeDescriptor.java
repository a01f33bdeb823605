// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.TypeDescriptor (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.wsdlName;

/** Describes a type and its properties. */
@wsdlName("CisMetadataTypeDescriptor")
public interface TypeDescriptor extends Descriptor {
   PropertyDescriptor[] getProperties();

   void setProperties(PropertyDescriptor[] properties);

   Boolean getImmutable();

   void setImmutable(Boolean immutable);
}

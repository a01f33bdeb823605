// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.MemberDescriptor (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.wsdlName;

/** Describes a member of a type. */
@wsdlName("CisMetadataMemberDescriptor")
public interface MemberDescriptor extends Descriptor {
   Boolean getOptional();

   void setOptional(Boolean optional);
}

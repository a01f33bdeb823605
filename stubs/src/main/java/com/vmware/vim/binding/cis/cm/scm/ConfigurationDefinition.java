// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition (outside code).
package com.vmware.vim.binding.cis.cm.scm;

import com.vmware.vim.binding.cis.metadata.TypeDescriptor;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** Describes the parameters of one configuration resource. */
@wsdlName("CisCmScmConfigurationDefinition")
public interface ConfigurationDefinition extends DynamicData {
   String getResourceKey();

   void setResourceKey(String resourceKey);

   TypeDescriptor getMetadata();

   void setMetadata(TypeDescriptor metadata);
}

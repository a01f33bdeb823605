// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.Configuration (outside code).
package com.vmware.vim.binding.cis.cm.scm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The configuration of one resource of a service. */
@wsdlName("CisCmScmConfiguration")
public interface Configuration extends DynamicData {
   String getResourceKey();

   void setResourceKey(String resourceKey);

   Parameter[] getParameters();

   void setParameters(Parameter[] parameters);
}

// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.ConfigurationUpdate (outside code).
package com.vmware.vim.binding.cis.cm.scm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** Parameters to add and to update in one resource. */
@wsdlName("CisCmScmConfigurationUpdate")
public interface ConfigurationUpdate extends DynamicData {
   String getResourceKey();

   void setResourceKey(String resourceKey);

   Parameter[] getAdd();

   void setAdd(Parameter[] add);

   Parameter[] getUpdate();

   void setUpdate(Parameter[] update);
}

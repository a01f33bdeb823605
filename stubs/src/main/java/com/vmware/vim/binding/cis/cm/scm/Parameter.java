// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.scm.Parameter (outside code).
package com.vmware.vim.binding.cis.cm.scm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A named configuration value. */
@wsdlName("CisCmScmParameter")
public interface Parameter extends DynamicData {
   String getName();

   void setName(String name);

   String getValue();

   void setValue(String value);
}

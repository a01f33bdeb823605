// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceAttribute (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A key and value attached to a service. */
@wsdlName("CisCmServiceAttribute")
public interface ServiceAttribute extends DynamicData {
   String getKey();

   void setKey(String key);

   String getValue();

   void setValue(String value);
}

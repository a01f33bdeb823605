// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceEndPointData (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A key and value attached to a service endpoint. */
@wsdlName("CisCmServiceEndPointData")
public interface ServiceEndPointData extends DynamicData {
   String getKey();

   void setKey(String key);

   String getValue();

   void setValue(String value);
}

// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceEndPointType (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The protocol and type id of a service endpoint. */
@wsdlName("CisCmServiceEndPointType")
public interface ServiceEndPointType extends DynamicData {
   String getEndPointProtocol();

   void setEndPointProtocol(String endPointProtocol);

   String getTypeId();

   void setTypeId(String typeId);

   /** Well-known endpoint protocols; a protocol id is the constant's name. */
   enum EndPointProtocol {
      vmomi, wsTrust, http
   }
}

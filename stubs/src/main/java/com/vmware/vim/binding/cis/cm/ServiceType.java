// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceType (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The type of a registered service: product id and type id. */
@wsdlName("CisCmServiceType")
public interface ServiceType extends DynamicData {
   String getProductId();

   void setProductId(String productId);

   String getTypeId();

   void setTypeId(String typeId);
}

// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceEndPoint (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.net.URI;

/** An endpoint of a service: its URL, type, trusted certificates and data. */
@wsdlName("CisCmServiceEndPoint")
public interface ServiceEndPoint extends DynamicData {
   String[] getSslTrust();

   void setSslTrust(String[] sslTrust);

   URI getUrl();

   void setUrl(URI url);

   ServiceEndPointType getEndPointType();

   void setEndPointType(ServiceEndPointType endPointType);

   ServiceEndPointData[] getEndPointData();

   void setEndPointData(ServiceEndPointData[] endPointData);
}

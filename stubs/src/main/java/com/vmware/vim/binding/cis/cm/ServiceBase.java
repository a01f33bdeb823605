// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceBase (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The fields a service registration and a registered service share. */
@wsdlName("CisCmServiceBase")
public interface ServiceBase extends DynamicData {
   String getServiceVersion();

   void setServiceVersion(String serviceVersion);

   String getOwnerId();

   void setOwnerId(String ownerId);

   ServiceType getServiceType();

   void setServiceType(ServiceType serviceType);

   ServiceEndPoint[] getServiceEndPoints();

   void setServiceEndPoints(ServiceEndPoint[] serviceEndPoints);

   ServiceAttribute[] getServiceAttributes();

   void setServiceAttributes(ServiceAttribute[] serviceAttributes);

   String getServiceNameResourceKey();

   void setServiceNameResourceKey(String serviceNameResourceKey);

   String getServiceDescriptionResourceKey();

   void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey);

   String getServiceGroupInternalId();

   void setServiceGroupInternalId(String serviceGroupInternalId);

   String getServiceGroupResourceKey();

   void setServiceGroupResourceKey(String serviceGroupResourceKey);

   String getControlScriptPath();

   void setControlScriptPath(String controlScriptPath);

   String getHostId();

   void setHostId(String hostId);
}

// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceInstanceContent (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;

/** References to the managers of the component manager. */
@wsdlName("CisCmServiceInstanceContent")
public interface ServiceInstanceContent extends DynamicData {
   ManagedObjectReference getServiceManager();

   void setServiceManager(ManagedObjectReference serviceManager);

   ManagedObjectReference getSiteManager();

   void setSiteManager(ManagedObjectReference siteManager);

   ManagedObjectReference getHealthStatusManager();

   void setHealthStatusManager(ManagedObjectReference healthStatusManager);

   ManagedObjectReference getServiceConfigurationManager();

   void setServiceConfigurationManager(ManagedObjectReference serviceConfigurationManager);
}

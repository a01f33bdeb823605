// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceInfo (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A service registered with the component manager. */
@wsdlName("CisCmServiceInfo")
public interface ServiceInfo extends ServiceBase {
   String getServiceId();

   void setServiceId(String serviceId);

   Folder getFolder();

   void setFolder(Folder folder);

   /** The fields a search can ask for (SearchCriteria.resultFieldList). */
   enum ServiceField {
      ALL, SERVICE_ID, VERSION, SERVICE_TYPE, SERVICE_END_POINTS, OWNER_ID, SERVICE_ATTRIBUTES, NAME_KEY,
      DESCRIPTION_KEY, SERVICE_GROUP_INTERNAL_ID, SERVICE_GROUP_RESOURCE_KEY, FOLDER, HOST_ID
   }
}

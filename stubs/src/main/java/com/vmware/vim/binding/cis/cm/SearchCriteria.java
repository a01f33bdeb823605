// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.SearchCriteria (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** Filter of a service search; null fields match any service. */
@wsdlName("CisCmSearchCriteria")
public interface SearchCriteria extends DynamicData {
   ServiceType getServiceType();

   void setServiceType(ServiceType serviceType);

   Folder getFolder();

   void setFolder(Folder folder);

   ServiceEndPointType getEndPointType();

   void setEndPointType(ServiceEndPointType endPointType);

   ServiceAttribute[] getServiceAttributes();

   void setServiceAttributes(ServiceAttribute[] serviceAttributes);

   String[] getResultFieldList();

   void setResultFieldList(String[] resultFieldList);
}

// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceInfo (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.cis.cm.site.Folder;

/** A service registered with the component manager. */
public interface ServiceInfo {
   ServiceEndPoint[] getServiceEndPoints();

   void setServiceEndPoints(ServiceEndPoint[] serviceEndPoints);

   ServiceAttribute[] getServiceAttributes();

   void setServiceAttributes(ServiceAttribute[] serviceAttributes);

   Folder getFolder();

   void setFolder(Folder folder);
}

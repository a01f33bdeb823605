// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.site.Folder;

public class ServiceInfoImpl implements ServiceInfo {
   private ServiceEndPoint[] _serviceEndPoints;
   private ServiceAttribute[] _serviceAttributes;
   private Folder _folder;

   @Override
   public ServiceEndPoint[] getServiceEndPoints() {
      return _serviceEndPoints;
   }

   @Override
   public void setServiceEndPoints(ServiceEndPoint[] serviceEndPoints) {
      _serviceEndPoints = serviceEndPoints;
   }

   @Override
   public ServiceAttribute[] getServiceAttributes() {
      return _serviceAttributes;
   }

   @Override
   public void setServiceAttributes(ServiceAttribute[] serviceAttributes) {
      _serviceAttributes = serviceAttributes;
   }

   @Override
   public Folder getFolder() {
      return _folder;
   }

   @Override
   public void setFolder(Folder folder) {
      _folder = folder;
   }
}

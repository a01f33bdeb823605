// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.site.Folder;

public class ServiceInfoImpl implements ServiceInfo {
   private static final long serialVersionUID = 1L;

   private String _serviceVersion;
   private String _ownerId;
   private ServiceType _serviceType;
   private ServiceEndPoint[] _serviceEndPoints;
   private ServiceAttribute[] _serviceAttributes;
   private String _serviceNameResourceKey;
   private String _serviceDescriptionResourceKey;
   private String _serviceGroupInternalId;
   private String _serviceGroupResourceKey;
   private String _controlScriptPath;
   private String _hostId;
   private String _serviceId;
   private Folder _folder;

   public ServiceInfoImpl() {
   }

   @Override
   public String getServiceVersion() {
      return _serviceVersion;
   }

   @Override
   public void setServiceVersion(String serviceVersion) {
      _serviceVersion = serviceVersion;
   }

   @Override
   public String getOwnerId() {
      return _ownerId;
   }

   @Override
   public void setOwnerId(String ownerId) {
      _ownerId = ownerId;
   }

   @Override
   public ServiceType getServiceType() {
      return _serviceType;
   }

   @Override
   public void setServiceType(ServiceType serviceType) {
      _serviceType = serviceType;
   }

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
   public String getServiceNameResourceKey() {
      return _serviceNameResourceKey;
   }

   @Override
   public void setServiceNameResourceKey(String serviceNameResourceKey) {
      _serviceNameResourceKey = serviceNameResourceKey;
   }

   @Override
   public String getServiceDescriptionResourceKey() {
      return _serviceDescriptionResourceKey;
   }

   @Override
   public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
      _serviceDescriptionResourceKey = serviceDescriptionResourceKey;
   }

   @Override
   public String getServiceGroupInternalId() {
      return _serviceGroupInternalId;
   }

   @Override
   public void setServiceGroupInternalId(String serviceGroupInternalId) {
      _serviceGroupInternalId = serviceGroupInternalId;
   }

   @Override
   public String getServiceGroupResourceKey() {
      return _serviceGroupResourceKey;
   }

   @Override
   public void setServiceGroupResourceKey(String serviceGroupResourceKey) {
      _serviceGroupResourceKey = serviceGroupResourceKey;
   }

   @Override
   public String getControlScriptPath() {
      return _controlScriptPath;
   }

   @Override
   public void setControlScriptPath(String controlScriptPath) {
      _controlScriptPath = controlScriptPath;
   }

   @Override
   public String getHostId() {
      return _hostId;
   }

   @Override
   public void setHostId(String hostId) {
      _hostId = hostId;
   }

   @Override
   public String getServiceId() {
      return _serviceId;
   }

   @Override
   public void setServiceId(String serviceId) {
      _serviceId = serviceId;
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

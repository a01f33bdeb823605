// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceInstanceContentImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ServiceInstanceContentImpl implements ServiceInstanceContent {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference _serviceManager;
   private ManagedObjectReference _siteManager;
   private ManagedObjectReference _healthStatusManager;
   private ManagedObjectReference _serviceConfigurationManager;

   public ServiceInstanceContentImpl() {
   }

   @Override
   public ManagedObjectReference getServiceManager() {
      return _serviceManager;
   }

   @Override
   public void setServiceManager(ManagedObjectReference serviceManager) {
      _serviceManager = serviceManager;
   }

   @Override
   public ManagedObjectReference getSiteManager() {
      return _siteManager;
   }

   @Override
   public void setSiteManager(ManagedObjectReference siteManager) {
      _siteManager = siteManager;
   }

   @Override
   public ManagedObjectReference getHealthStatusManager() {
      return _healthStatusManager;
   }

   @Override
   public void setHealthStatusManager(ManagedObjectReference healthStatusManager) {
      _healthStatusManager = healthStatusManager;
   }

   @Override
   public ManagedObjectReference getServiceConfigurationManager() {
      return _serviceConfigurationManager;
   }

   @Override
   public void setServiceConfigurationManager(ManagedObjectReference serviceConfigurationManager) {
      _serviceConfigurationManager = serviceConfigurationManager;
   }
}

// Stand-in for the management server binding data object com.vmware.vim.binding.vim.ServiceInstanceContent (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The management server's root objects. */
public class ServiceInstanceContent implements DynamicData {
   private static final long serialVersionUID = 1L;
   /**
    * Unlike the public data object, which also holds root references such as licenseManager,
    * searchIndex, eventManager and taskManager, this stub keeps only the about info and the
    * references below, so it has nowhere to put those others.
    */
   private AboutInfo about;
   private ManagedObjectReference sessionManager;
   private ManagedObjectReference propertyCollector;
   private ManagedObjectReference rootFolder;
   private ManagedObjectReference setting;
   private ManagedObjectReference extensionManager;
   private ManagedObjectReference complianceManager;
   private ManagedObjectReference customFieldsManager;
   private ManagedObjectReference dataProviderManager;
   private ManagedObjectReference viewManager;

   public AboutInfo getAbout() {
      return about;
   }

   public void setAbout(AboutInfo about) {
      this.about = about;
   }

   public ManagedObjectReference getSessionManager() {
      return sessionManager;
   }

   public void setSessionManager(ManagedObjectReference sessionManager) {
      this.sessionManager = sessionManager;
   }

   public ManagedObjectReference getPropertyCollector() {
      return propertyCollector;
   }

   public void setPropertyCollector(ManagedObjectReference propertyCollector) {
      this.propertyCollector = propertyCollector;
   }

   public ManagedObjectReference getRootFolder() {
      return rootFolder;
   }

   public void setRootFolder(ManagedObjectReference rootFolder) {
      this.rootFolder = rootFolder;
   }

   public ManagedObjectReference getSetting() {
      return setting;
   }

   public void setSetting(ManagedObjectReference setting) {
      this.setting = setting;
   }

   public ManagedObjectReference getExtensionManager() {
      return extensionManager;
   }

   public void setExtensionManager(ManagedObjectReference extensionManager) {
      this.extensionManager = extensionManager;
   }

   public ManagedObjectReference getComplianceManager() {
      return complianceManager;
   }

   public void setComplianceManager(ManagedObjectReference complianceManager) {
      this.complianceManager = complianceManager;
   }

   public ManagedObjectReference getCustomFieldsManager() {
      return customFieldsManager;
   }

   public void setCustomFieldsManager(ManagedObjectReference customFieldsManager) {
      this.customFieldsManager = customFieldsManager;
   }

   public ManagedObjectReference getDataProviderManager() {
      return dataProviderManager;
   }

   public void setDataProviderManager(ManagedObjectReference dataProviderManager) {
      this.dataProviderManager = dataProviderManager;
   }

   public ManagedObjectReference getViewManager() {
      return viewManager;
   }

   public void setViewManager(ManagedObjectReference viewManager) {
      this.viewManager = viewManager;
   }
}

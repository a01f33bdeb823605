package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.profile.ComplianceManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

/**
 * {@link VcenterServiceInstanceContentAccessor} provides access to data stored
 * in the VCenter {@link ServiceInstanceContent} data object.
 */
public final class VcenterServiceInstanceContentAccessor {
   private final static String SERVICE_INSTANCE =
         "ServiceInstance";
   private final static String VCENTER_NAME_KEY =
         "VirtualCenter.InstanceName";

   private Client _client;
   private ServiceInstance _serviceInstance;
   private ServiceInstanceContent _serviceInstanceContent;

   /**
    * Creates an instance of {@link VcenterServiceInstanceContentAccessor} based
    * on the given existing instance of VMOMI client.
    *
    * @param vlsiClient
    *           the given client used
    */
   public VcenterServiceInstanceContentAccessor(Client vlsiClient) {
      assert vlsiClient != null;

      // The service instance reference uses "ServiceInstance" as both its type and its value.
      ManagedObjectReference siMor = new ManagedObjectReference(
            SERVICE_INSTANCE, SERVICE_INSTANCE);
      _client = vlsiClient;
      _serviceInstance = VlsiClientUtil.createStub(_client,
            ServiceInstance.class, siMor);
      // The content is fetched once here and reused by every getter; any failure propagates out of
      // the constructor.
      _serviceInstanceContent = _serviceInstance.getContent();
   }

   /**
    * @return the {@link ServiceInstanceContent} object
    */
   public ServiceInstanceContent getServiceInstanceContent() {
      return _serviceInstanceContent;
   }

   /**
    * @return the {@link ExtensionManager} data object
    */
   public ExtensionManager getExtensionManager() {
      // Creates a new stub on each call from the cached content reference.
      return VlsiClientUtil.createStub(_client, ExtensionManager.class,
            _serviceInstanceContent.getExtensionManager());
   }

   /**
    * @return the {@link OptionManager} data object
    */
   public OptionManager getOptionManager() {
      return VlsiClientUtil.createStub(_client, OptionManager.class,
            _serviceInstanceContent.getSetting());
   }

   /**
    * @return the {@link ComplianceManager} data object
    */
   public ComplianceManager getComplianceManager() {
      return VlsiClientUtil.createStub(_client, ComplianceManager.class,
            _serviceInstanceContent.getComplianceManager());
   }

   /**
    * Returns the name of the current vcenter.
    *
    * @return the vcenter name
    */
   public String getVCenterName() {
      // The empty string is returned when the option name is rejected or no matching String-valued
      // option is found.
      String defaultValue = "";
      OptionManager optionManager = getOptionManager();
      OptionValue[] options;
      try {
         // Only InvalidName is caught; any other exception reaches the caller.
         options = optionManager.queryView(VCENTER_NAME_KEY);
      } catch (InvalidName e) {
         // in case of this exception we will return the default value
         return defaultValue;
      }

      for (OptionValue option : options) {
         // The result may contain options other than the exact key, so both the key and the value
         // type are checked.
         if (option.getKey().equals(VCENTER_NAME_KEY) &&
             (option.getValue() instanceof String)) {
            return (String) option.getValue();
         }
      }

      return defaultValue;
   }
}

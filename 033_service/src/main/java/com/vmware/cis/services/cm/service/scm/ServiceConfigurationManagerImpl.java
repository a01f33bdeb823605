/*
 * Exposes service configuration operations as a managed object by forwarding each call to a shared
 * template along with the fixed API tag and a callback wrapping the caller's future. The template
 * reports each outcome through that callback. setResult completes the future with the value, and
 * error calls are turned into ComponentManagerFault instances by three shared static helpers. Each
 * future completes only when the template calls one of its callback's methods.
 */
package com.vmware.cis.services.cm.service.scm;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.services.cm.service.exception.ServiceConfigurationException;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;
import com.vmware.vim.binding.cis.cm.scm.Configuration;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationUpdate;
import com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager;
import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

public class ServiceConfigurationManagerImpl extends ManagedObjectBase implements
      ServiceConfigurationManager {
   /**
    * Identifier passed to the managed object base, together with the server GUID given to the
    * constructor.
    */
   public static final String MOID = "ServiceConfigurationManager";
   /**
    * Passed unchanged as the API tag in every template call made by this class.
    */
   private static final String apiTag = "v1";
   /**
    * Does the real work for every operation; this class only adapts template callbacks to futures.
    */
   private final ConfigurationImplTemplate _template;

   public ServiceConfigurationManagerImpl(String serverGuid, ConfigurationImplTemplate template) {
      super(MOID, serverGuid);
      _template = template;
   }

   /**
    * Adapts template outcomes for a single-configuration lookup into the caller's
    * Future<Configuration>.
    */
   private static class GetConfigurationCallbackImpl implements
         ConfigurationImplTemplate.GetConfigurationCallback {
      private final Future<Configuration> _future;

      public GetConfigurationCallbackImpl(Future<Configuration> future) {
         _future = future;
      }

      public void setResult(Configuration ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      /**
       * Only the exception's message is kept; it becomes extra text on a
       * SERVICE_CONFIGURATION_ERROR fault.
       */
      public void setErrorServiceConfig(ServiceConfigurationException e) {
         errorServiceConfig(_future, e.getMessage());
      }

      /**
       * The exception itself is not passed on; the caller sees only a fault with the UNKNOWN code.
       */
      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void getConfiguration(String serviceId, String resourceKey, Future<Configuration> fConfiguration) {
      _template.getConfiguration(serviceId, resourceKey, apiTag,
            new GetConfigurationCallbackImpl(fConfiguration));
   }

   private static class GetConfigurationsCallbackImpl implements
         ConfigurationImplTemplate.GetConfigurationsCallback {
      private final Future<Configuration[]> _future;

      public GetConfigurationsCallbackImpl(Future<Configuration[]> future) {
         _future = future;
      }

      public void setResult(Configuration[] ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setErrorServiceConfig(ServiceConfigurationException e) {
         errorServiceConfig(_future, e.getMessage());
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void getConfigurations(String serviceId, Future<Configuration[]> fConfiguration) {
      _template.getConfigurations(serviceId, apiTag,
            new GetConfigurationsCallbackImpl(fConfiguration));
   }

   /**
    * Shared by validate, update and forceUpdate because all three deliver an UpdateResponse.
    */
   private static class ConfigActionCallbackImpl implements ConfigurationImplTemplate.ConfigActionCallback {
      private final Future<UpdateResponse> _future;

      public ConfigActionCallbackImpl(Future<UpdateResponse> future) {
         _future = future;
      }

      public void setResult(UpdateResponse ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setErrorServiceConfig(ServiceConfigurationException e) {
         errorServiceConfig(_future, e.getMessage());
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   /**
    * The three update-style operations differ only in which template method they call; result and
    * fault handling are identical.
    */
   public void validate(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> fResponse) {
      _template.validate(serviceId, update, apiTag,
            new ConfigActionCallbackImpl(fResponse));
   }

   public void update(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> fResponse) {
      _template.update(serviceId, update, apiTag,
            new ConfigActionCallbackImpl(fResponse));
   }

   public void forceUpdate(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> fResponse) {
      _template.forceUpdate(serviceId, update, apiTag,
            new ConfigActionCallbackImpl(fResponse));
   }

   /**
    * Has no service-configuration error path, so callers of getResources only ever receive
    * not-found or unknown faults.
    */
   private static class GetResourcesCallbackImpl implements ConfigurationImplTemplate.GetResourcesCallback {
      private final Future<String[]> _future;

      public GetResourcesCallbackImpl(Future<String[]> future) {
         _future = future;
      }

      public void setResult(String[] resources) {
         _future.set(resources);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void getResources(String serviceId, Future<String[]> fResources) {
      _template.getResources(serviceId, apiTag,
            new GetResourcesCallbackImpl(fResources));
   }

   /**
    * Like the resource callback, reports only not-found and unknown faults.
    */
   private static class GetDefinitionCallbackImpl implements
         ConfigurationImplTemplate.GetDefinitionCallback {
      private final Future<ConfigurationDefinition> _future;

      public GetDefinitionCallbackImpl(Future<ConfigurationDefinition> future) {
         _future = future;
      }

      public void setResult(ConfigurationDefinition ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void getDefinition(String serviceId, String resourceKey, Future<ConfigurationDefinition> fDefinition) {
      _template.getDefinition(serviceId, resourceKey, apiTag,
            new GetDefinitionCallbackImpl(fDefinition));
   }

   private static class GetDefinitionsCallbackImpl implements
         ConfigurationImplTemplate.GetDefinitionsCallback {
      private final Future<ConfigurationDefinition[]> _future;

      public GetDefinitionsCallbackImpl(Future<ConfigurationDefinition[]> future) {
         _future = future;
      }

      public void setResult(ConfigurationDefinition[] ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void getDefinitions(String serviceId, Future<ConfigurationDefinition[]> fDefinition) {
      _template.getDefinitions(serviceId, apiTag,
            new GetDefinitionsCallbackImpl(fDefinition));
   }

   private static class SetDefinitionsCallbackImpl implements
         ConfigurationImplTemplate.SetDefinitionsCallback {
      private final Future<Void> _future;

      public SetDefinitionsCallbackImpl(Future<Void> future) {
         _future = future;
      }

      /**
       * The future is typed Void, so the only value it can be completed with is null.
       */
      public void setResult(Void ret) {
         _future.set(ret);
      }

      public void setErrorNotFound() {
         errorNotFound(_future);
      }

      public void setError(Exception e) {
         errorUnknown(_future);
      }
   }

   public void setDefinitions(String serviceId, ConfigurationDefinition[] definitions, Future<Void> fResult) {
      _template.setDefinitions(serviceId, definitions, apiTag,
            new SetDefinitionsCallbackImpl(fResult));
   }

   /**
    * Generic so that one helper serves futures of every result type.
    */
   private static <T> void errorNotFound(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND));
   }

   /**
    * The message is appended before the fault is set on the future, so the caller receives the
    * fault complete.
    */
   private static <T> void errorServiceConfig(Future<T> f, String message) {
      ComponentManagerFault fault = Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.SERVICE_CONFIGURATION_ERROR);
      Utils.appendFaultErrorMessage(fault, message);
      f.setException(fault);
   }

   private static <T> void errorUnknown(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.UNKNOWN));
   }
}

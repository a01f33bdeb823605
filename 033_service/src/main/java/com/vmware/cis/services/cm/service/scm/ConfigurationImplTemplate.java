/*
 * Serves a component manager's service-configuration operations: listing a service's configuration
 * resources, reading their configurations, validating or applying parameter changes, and reading
 * or storing configuration definitions. Each public call builds a fresh ServiceData that lazily
 * loads and caches the service's info and definitions from the SiteStore for that call only.
 * Configuration reads and writes go through executeServiceConfigRequest, which checks that
 * resources are registered, then through executeConfigRequest. That method builds a JAXB
 * ServiceConfigRequest, finds the service's config endpoint, sends it and matches the response to
 * the requests. Outcomes go to caller-supplied callbacks instead of being returned or thrown.
 */
package com.vmware.cis.services.cm.service.scm;

import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.cm.common.CommonServiceAttributeKey;
import com.vmware.cis.cm.common.EndpointUtil;
import com.vmware.cis.cm.common.LocalizationUtil;
import com.vmware.cis.service.common.jaxb.serviceconfig.Action;
import com.vmware.cis.service.common.jaxb.serviceconfig.ActionId;
import com.vmware.cis.service.common.jaxb.serviceconfig.ErrorMessage;
import com.vmware.cis.service.common.jaxb.serviceconfig.KeyValue;
import com.vmware.cis.service.common.jaxb.serviceconfig.ObjectFactory;
import com.vmware.cis.service.common.jaxb.serviceconfig.ResourceRequest;
import com.vmware.cis.service.common.jaxb.serviceconfig.ResourceResult;
import com.vmware.cis.service.common.jaxb.serviceconfig.ServiceConfigRequest;
import com.vmware.cis.service.common.jaxb.serviceconfig.ServiceConfigResponse;
import com.vmware.cis.services.cm.service.SharedAttributes;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.ServiceConfigurationException;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.cis.services.cm.service.util.RestEndpointManager;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.scm.Configuration;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationUpdate;
import com.vmware.vim.binding.cis.cm.scm.Parameter;
import com.vmware.vim.binding.cis.cm.scm.response.ResponseError;
import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;
import com.vmware.vim.binding.cis.metadata.Descriptor;
import com.vmware.vim.binding.cis.metadata.PropertyDescriptor;
import com.vmware.vim.binding.cis.metadata.TypeDescriptor;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ParameterImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.response.ResponseErrorImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.response.UpdateResponseImpl;
import com.vmware.vim.binding.impl.cis.metadata.PropertyDescriptorImpl;
import com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exposes only callback-style operations; exceptions from lookups and remote requests are caught
 * here and turned into the matching callback error method.
 */
public class ConfigurationImplTemplate {

   /**
    * Result sink for getResources; besides a result, it can receive not-found (missing service or
    * definitions) or any other failure.
    */
   public interface GetResourcesCallback {
      void setResult(String[] result);
      void setErrorNotFound();
      void setError(Exception error);
   }

   /**
    * Result sink for a single configuration; setErrorServiceConfig receives
    * ServiceConfigurationException, for example when the resource key is not registered or no
    * config endpoint exists.
    */
   public interface GetConfigurationCallback {
      void setResult(Configuration result);
      void setErrorNotFound();
      void setErrorServiceConfig(ServiceConfigurationException error);
      void setError(Exception error);
   }

   public interface GetConfigurationsCallback {
      void setResult(Configuration[] result);
      void setErrorNotFound();
      void setErrorServiceConfig(ServiceConfigurationException error);
      void setError(Exception error);
   }

   /**
    * Shared by validate, update and forceUpdate; a validation failure arrives through setResult as
    * an unsuccessful UpdateResponse, not through an error method.
    */
   public interface ConfigActionCallback {
      void setResult(UpdateResponse result);
      void setErrorNotFound();
      void setErrorServiceConfig(ServiceConfigurationException error);
      void setError(Exception error);
   }

   public interface GetDefinitionsCallback {
      void setResult(ConfigurationDefinition[] result);
      void setErrorNotFound();
      void setError(Exception error);
   }

   public interface GetDefinitionCallback {
      void setResult(ConfigurationDefinition result);
      void setErrorNotFound();
      void setError(Exception error);
   }

   /**
    * setResult always receives null here, since storing definitions has no value to return.
    */
   public interface SetDefinitionsCallback {
      void setResult(Void result);
      void setErrorNotFound();
      void setError(Exception error);
   }

   private static final Log _log =
         LogFactory.getLog(ConfigurationImplTemplate.class);

   /**
    * Used both to encode parameter names and values into request bytes and to decode the response
    * bytes back into strings.
    */
   private static final Charset UTF8 = Charset.forName("utf-8");
   private static final ObjectFactory _svcConfigFactory = new ObjectFactory();
   private static final String SERVICE_CONFIG_SCHEMA_FILE = "serviceconfig.xsd";
   /**
    * StringTokenizer treats each character as a separate delimiter, so attribute tokens are split
    * on spaces and commas alike.
    */
   private static final String ATTR_DELIM = " ,";

   /**
    * Operation run by executeServiceConfigRequest only after the service is known to have
    * registered resources.
    */
   private interface Callback<T> {
      T invoke(ServiceData service) throws Exception;
   }

   private final RestEndpointManager _endpointMgr;
   private final SiteStore _siteStore;
   private final SharedAttributes _sharedAttributes;

   /**
    * Carries the raw per-parameter attribute strings from a GET response next to the standard
    * configuration fields.
    */
   private static class ConfigurationInternal extends ConfigurationImpl
         implements Configuration {
      /**
       * Keyed by parameter name; createConfiguration always sets it to a non-null map, which
       * addGeneratedDefinition relies on when iterating it.
       */
      public Map<String, String> attributes;
   };

   /**
    * Subclass of NotFound so every catch (NotFound) branch also handles a service that has no
    * stored definitions.
    */
   @SuppressWarnings("serial")
   private static class DefinitionsNotFound extends NotFound { }

   /**
    * Per-call cache over the SiteStore; each getter fetches at most once and keeps the result, so
    * repeated calls inside one request do not query the store again.
    */
   private static class ServiceData {
      private final SiteStore _siteStore;
      private final String _id;
      private ServiceInfo _serviceInfo = null;
      private ConfigurationDefinition[] _definitions = null;
      private String[] _resources = null;

      public ServiceData(SiteStore siteStore, String serviceId) {
         _siteStore = siteStore;
         _id = serviceId;
      }

      public String getId() { return _id; }

      /**
       * A null lookup is turned into NotFound and nothing is cached, so a later call retries the
       * store.
       */
      public ServiceInfo getInfo() throws NotFound, Exception {
         if (_serviceInfo == null) {
            _serviceInfo = _siteStore.getService(_id);
            if (_serviceInfo == null) {
               throw new NotFound();
            }
         }
         return _serviceInfo;
      }

      /**
       * Throws DefinitionsNotFound when the store returns null; an empty array is cached and
       * returned normally.
       */
      public ConfigurationDefinition[] getConfigDefs() throws NotFound, Exception {
         if (_definitions == null) {
            _definitions = _siteStore.getServiceConfigDefinitions(_id);
            if (_definitions == null) {
               throw new DefinitionsNotFound();
            }
         }
         return _definitions;
      }

      /**
       * Derives resource keys from the definitions in the same order, e.g. definitions for "a" and
       * "b" yield ["a", "b"].
       */
      public String[] getConfigResources() throws NotFound, Exception {
         if (_resources == null) {
            // Called for its side effect of loading _definitions, and for throwing
            // DefinitionsNotFound when there are none.
            getConfigDefs();
            _resources = new String[_definitions.length];
            for (int i = 0; i < _definitions.length; i++) {
               _resources[i] = _definitions[i].getResourceKey();
            }
         }
         return _resources;
      }

   }

   public ConfigurationImplTemplate(SiteStore siteStore, RestEndpointManager endpointMgr,
         SharedAttributes sharedAttributes) {
      _endpointMgr = endpointMgr;
      _siteStore = siteStore;
      _sharedAttributes = sharedAttributes;
   }

   /**
    * Lists resource keys only from the stored definitions; no request is sent to the service.
    */
   public void getResources(String serviceId, String apiTag,
         ConfigurationImplTemplate.GetResourcesCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getResources %s: Entering %s", apiTag, serviceId));
      }
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         // Looking up the service first makes an unknown service id fail with plain NotFound
         // before the definitions are read.
         service.getInfo();  // Just to make sure that it exists
         String[] resources = service.getConfigResources();  // Will throw NotFound
         _log.error(String.format("getResources: found %d resources", resources.length));
         cb.setResult(resources);
      } catch (NotFound e) {
         _log.error(String.format("getResources %s: Could not find service %s", apiTag, serviceId), e);
         cb.setErrorNotFound();
      } catch (Exception e) {
         _log.error(String.format("getResources %s: Could not retrieve resources list for %s", apiTag, serviceId), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getResources %s: Leaving %s", apiTag, serviceId));
      }
   }

   /**
    * Passing a null resourceKey requests every registered resource; a key outside the registered
    * list makes createResourceRequests throw ServiceConfigurationException.
    */
   private ConfigurationInternal[] getConfigurations(final ServiceData service, final String resourceKey)
         throws Exception {
      return executeServiceConfigRequest(service, new Callback<ConfigurationInternal[]>() {
         @Override
         public ConfigurationInternal[] invoke(ServiceData service) throws Exception {
            return getServiceConfigurations(service, resourceKey);
         }
      });
   }

   public void getConfiguration(String serviceId,
         final String resourceKey,
         String apiTag,
         ConfigurationImplTemplate.GetConfigurationCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getConfiguration %s: Entering", apiTag));
      }
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         Configuration[] configs = getConfigurations(service, resourceKey);
         // getFirst gives null when the service returned no configurations, so the callback can
         // receive a null result.
         cb.setResult(getFirst(configs));
      } catch (NotFound e) {
         _log.error(String.format("getConfiguration %s: Could not find configuration for %s", apiTag, serviceId), e);
         cb.setErrorNotFound();
      } catch (ServiceConfigurationException e) {
         _log.error(String.format("getConfiguration %s: Error retrieving service config %s", apiTag, serviceId));
         cb.setErrorServiceConfig(e);
      } catch (Exception e) {
         _log.error(String.format("getConfiguration %s: Could not retrieve configuration for %s", apiTag, serviceId), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getConfiguration %s: Leaving", apiTag));
      }
   }

   public void getConfigurations(String serviceId, String apiTag, GetConfigurationsCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getConfigurations %s: Entering", apiTag));
      }
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         // The cast selects this private overload over the public one with a String and a
         // callback; null means all resources.
         Configuration[] configs = getConfigurations(service, (String) null);
         cb.setResult(configs);
      } catch (NotFound e) {
         _log.error(String.format("getConfigurations %s: Could not find configuration for %s", apiTag, serviceId), e);
         cb.setErrorNotFound();
      } catch (ServiceConfigurationException e) {
         _log.error(String.format("getConfigurations %s: Error retrieving service config %s", apiTag, serviceId));
         cb.setErrorServiceConfig(e);
      } catch (Exception e) {
         _log.error(String.format("getConfigurations %s: Could not retrieve configuration for %s", apiTag, serviceId), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getConfigurations %s: Leaving", apiTag));
      }
   }

   /**
    * Common body of validate, update and forceUpdate; only the ActionId differs, and that decides
    * in mutateConfiguration whether parameters are validated locally first.
    */
   private void configAction(String serviceId,
         final ConfigurationUpdate update,
         final ActionId action,
         String apiTag,
         ConfigurationImplTemplate.ConfigActionCallback cb) {
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         UpdateResponse response = executeServiceConfigRequest(service, new Callback<UpdateResponse>() {
            @Override
            public UpdateResponse invoke(ServiceData service) throws Exception {
               return mutateConfiguration(service, action, update);
            }
         });
         cb.setResult(response);
      } catch (NotFound e) {
         _log.error(String.format("configAction %s: Could not find service %s", apiTag, serviceId), e);
         cb.setErrorNotFound();
      } catch (ServiceConfigurationException e) {
         _log.error(String.format("configAction %s: Error retrieving service config %s", apiTag, serviceId));
         cb.setErrorServiceConfig(e);
      } catch (Exception e) {
         _log.error(String.format("configAction %s: Could not run %s for %s/%s", apiTag, action, serviceId, update.getResourceKey()), e);
         cb.setError(e);
      }
   }

   public void validate(String serviceId, ConfigurationUpdate update, String apiTag,
         ConfigurationImplTemplate.ConfigActionCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("validate %s: Entering", apiTag));
      }
      // TEST still runs local validation in mutateConfiguration, so a readonly or invalid
      // parameter is rejected before any request is sent.
      configAction(serviceId, update, ActionId.TEST, apiTag, cb);
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("validate %s: Leaving", apiTag));
      }
   }

   public void update(String serviceId, ConfigurationUpdate update, String apiTag,
         ConfigurationImplTemplate.ConfigActionCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("update %s: Entering", apiTag));
      }
      // CHECKEDSET is validated against the definition's metadata before being sent to the
      // service.
      configAction(serviceId, update, ActionId.CHECKEDSET, apiTag, cb);
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("update %s: Leaving", apiTag));
      }
   }

   public void forceUpdate(String serviceId, ConfigurationUpdate update, String apiTag,
         ConfigurationImplTemplate.ConfigActionCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("forceUpdate %s: Entering", apiTag));
      }
      // SET is the only action that skips validateParameters, so readonly parameters are passed
      // straight to the service.
      configAction(serviceId, update, ActionId.SET, apiTag, cb);
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("forceUpdate %s: Leaving", apiTag));
      }
   }

   /**
    * Flattens a descriptor tree: entries of the first level go into topDescriptors, and every
    * nested level, reached by recursing with a null top map, goes into lowerDescriptors. When both
    * maps are the same object, every level lands in one map and a later put with the same name
    * replaces the earlier one.
    */
   private static void createPropertyMap(PropertyDescriptor[] descriptors,
                                  Map<String, PropertyDescriptor> topDescriptors,
                                  Map<String, PropertyDescriptor> lowerDescriptors) {
      if (descriptors == null || (descriptors.length == 0)) {
         return;
      }
      for (PropertyDescriptor desc : descriptors) {
         // A null topDescriptors marks a recursive call, so nested descriptors are kept apart from
         // the top level.
         if(topDescriptors != null) {
            topDescriptors.put(desc.getName(), desc);
         }
         else {
           lowerDescriptors.put(desc.getName(), desc);
         }

         // Recursively add any nested data types
         createPropertyMap(desc.getType().getProperties(), null, lowerDescriptors);
      }
   }
   /**
    * The name is used as both name and title, e.g. createType("String") for parameters that have
    * no descriptor.
    */
   private static TypeDescriptorImpl createType(String name) {
      TypeDescriptorImpl tmp = new TypeDescriptorImpl();
      tmp.setName(name);
      tmp.setTitle(name);
      return tmp;
   }

   /**
    * Appends one flag option with value "true" by copying the option array one element longer; the
    * same token twice adds two entries.
    */
   private void addOption(Descriptor desc, String option) {
      KeyAnyValue[] options = desc.getOptions();
      KeyAnyValue[] newOptions = null;
      if (options != null) {
         newOptions = Arrays.copyOf(options, options.length + 1);
      } else {
         // First option on a descriptor that had none.
         newOptions = new KeyAnyValueImpl[1];
      }
      KeyAnyValue kv = new KeyAnyValueImpl();
      kv.setKey(option);
      kv.setValue("true");
      newOptions[newOptions.length - 1] = kv;
      desc.setOptions(newOptions);
   }

   /**
    * Complete the metadata of a definition from the current configuration of its resource.
    *
    * @param service current service being processed.
    * @param def definition whose metadata is completed.
    * @throws Exception
    */
   private void addGeneratedDefinition(ServiceData service, ConfigurationDefinition def)
      throws Exception {

      String resource = def.getResourceKey();

      // This sends a live GET to the service for the one resource, so building definitions costs
      // one remote request each.
      ConfigurationInternal conf = getFirst(getConfigurations(service, resource));

      // Nothing to generate when no configuration was returned.
      if (conf == null) {
         return;
      }

      // Definitions stored without metadata get an empty type named after the resource, so the
      // steps below always have a type to fill.
      if(def.getMetadata() == null) {
         def.setMetadata(createType(resource));
      }


      // Insertion order is kept so that the rewritten property array keeps the stored top-level
      // order, with generated entries at the end.
      Map<String, PropertyDescriptor> topDescriptors = new LinkedHashMap<String, PropertyDescriptor>();
      //Here lowerDescriptors could have same name variables but on different levels in the hierarchy.
      //We use the topDescriptors for detection of these.
      Map<String, PropertyDescriptor> lowerDescriptors = new HashMap<String, PropertyDescriptor>();
      // After this call topDescriptors holds the first-level descriptors and lowerDescriptors
      // every nested one.
      createPropertyMap(def.getMetadata().getProperties(), topDescriptors, lowerDescriptors);

      // Fill in descriptor information.
      for (Parameter param : conf.getParameters()) {
         String name = param.getName();
         // Top-level descriptors win over nested ones of the same name.
         PropertyDescriptor descriptor = topDescriptors.get(name);
         if (descriptor == null) {
            descriptor = lowerDescriptors.get(name);
         }
         // A parameter the service returned but the metadata does not describe is added at the top
         // level as a plain String property.
         if (descriptor == null) {
            // Not found. Create an unspecified.
            descriptor = new PropertyDescriptorImpl();
            descriptor.setName(name);
            descriptor.setTitle(name);
            descriptor.setType(createType("String"));
            // Added only to topDescriptors, so it appears in the rewritten property array.
            topDescriptors.put(name, descriptor);
         }
      }

      // Fill in attributes of the properties present in metadata.
      for (String name : conf.attributes.keySet()) {
         String attributes = conf.attributes.get(name);
         PropertyDescriptor descriptor = topDescriptors.get(name);
         if (descriptor == null) {
            descriptor = lowerDescriptors.get(name);
         }
         if (descriptor != null && attributes != null) {
            // Example: the attribute string "ro, secret" yields the tokens "ro" and "secret",
            // which make the descriptor immutable and add the option secret=true.
            for (StringTokenizer tokenizer = new StringTokenizer(attributes, ATTR_DELIM); tokenizer.hasMoreTokens();) {
               String token = tokenizer.nextToken().trim();
               // "ro" is what makes validateParameters reject updates to this parameter for every
               // action except SET.
               if (token.equals("ro")) {
                  descriptor.setImmutable(true);
               } else {
                  // Every token other than "ro" becomes a flag option on the descriptor.
                  addOption(descriptor, token);
               }
            }
         }
      }

      // Refresh the descriptors in the meta data.
      def.getMetadata().setProperties(topDescriptors.values().toArray(
            new PropertyDescriptor[topDescriptors.size()]));
   }

   /**
    * Linear search by resource key; a null array or no match both throw NotFound, which callers
    * report as not-found.
    */
   private static ConfigurationDefinition findDef(ConfigurationDefinition[] defs, String resource)
      throws NotFound {
      if (defs != null) {
         for (ConfigurationDefinition def : defs) {
            if (def.getResourceKey().equals(resource)) {
               return def;
            }
         }
      }
      // Reached both when defs is null and when no key matched.
      throw new NotFound();
   }

   /**
    * Get the service config definition of a resource.
    */
   public void getDefinition(String serviceId,
         final String resourceKey,
         String apiTag,
         final ConfigurationImplTemplate.GetDefinitionCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getDefinition %s: Entering %s/%s", apiTag, serviceId, resourceKey));
      }
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         // Unknown service, missing definitions and an unknown resource key all surface as
         // NotFound here.
         ConfigurationDefinition def = findDef(service.getConfigDefs(), resourceKey);
         // Fills in the metadata on the definition object before it is handed to the callback.
         addGeneratedDefinition(service, def);
         cb.setResult(def);
      } catch (NotFound e) {
         _log.error(String.format("getDefinition %s: Could not find definitions for %s / %s ", apiTag, serviceId, resourceKey), e);
         cb.setErrorNotFound();
      } catch (Exception e) {
         _log.error(String.format("getDefinition %s: Failed to retrieve config definition for %s / %s", apiTag, serviceId, resourceKey), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getDefinition %s: Leaving %s/%s", apiTag, serviceId, resourceKey));
      }
   }

   /**
    * Get the service config definitions.
    */
   public void getDefinitions(String serviceId,
                              String apiTag,
                              final GetDefinitionsCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getDefinitions %s: Entering %s", apiTag, serviceId));
      }
      try {
         ServiceData service = new ServiceData(_siteStore, serviceId);
         // Does not call getInfo, so a missing service is reported as not-found only through
         // DefinitionsNotFound.
         ConfigurationDefinition[] definitions = service.getConfigDefs();
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("getDefinitions %s: Found %d definitions", apiTag, definitions.length));
         }
         // Each definition triggers its own GET, and the first failure aborts the whole call
         // through the generic error path.
         for (ConfigurationDefinition def : definitions) {
            addGeneratedDefinition(service, def);
         }
         cb.setResult(definitions);
      } catch (NotFound e) {
         _log.error(String.format("getDefinitions %s: Could not find service %s", apiTag, serviceId), e);
         cb.setErrorNotFound();
      } catch (Exception e) {
         _log.error(String.format("getDefinitions %s: Failed to retrieve config definition for service %s", apiTag, serviceId), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getDefinitions %s: Leaving %s", apiTag, serviceId));
      }
   }

   /**
    * Set the service config definitions.
    */
   public void setDefinitions(final String serviceId,
                              final ConfigurationDefinition[] definitions,
                              String apiTag,
                              final SetDefinitionsCallback cb) {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("setDefinitions %s: Entering %s", apiTag, serviceId));
      }
      try {
         // Read straight from the store rather than through ServiceData, because only the
         // registration attribute is needed.
         ServiceInfo svc = _siteStore.getService(serviceId);
         if (svc == null) {
            _log.warn(String.format("setDefinitions %s: Service ID %s", apiTag, serviceId));
            cb.setErrorNotFound();
            return;
         }

         ServiceAttribute[] serviceAttributes = svc.getServiceAttributes();
         String atSiteValue = RegUtil.getServiceAttributes(
               CommonServiceAttributeKey.REGISTRATION_AT_SITE, serviceAttributes);
         // Only the exact string "true" selects site scope; a missing attribute or any other value
         // stores at LDU scope.
         boolean atSite = atSiteValue != null && atSiteValue.equals("true");
         boolean updated = _siteStore.setServiceConfigDefinitions(serviceId, definitions,
               atSite ? SiteStore.ServiceScope.SITE : SiteStore.ServiceScope.LDU);
         // The store reports false when it found nothing to update, which is mapped to not-found.
         if (updated) {
            _log.info(String.format("setDefinitions %s: Updated %s", apiTag, serviceId));
            cb.setResult(null);
         } else {
            _log.error(String.format("setDefinitions %s: Service %s not found", apiTag, serviceId));
            cb.setErrorNotFound();
         }
      } catch (Exception e) {
         _log.error(String.format("setDefinitions %s: Failed to set the config for service %s", apiTag, serviceId), e);
         cb.setError(e);
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("setDefinitions %s: Leaving %s", apiTag, serviceId));
      }
   }

   /**
    * Guard around every configuration read or write: a service with zero registered resources is
    * rejected with ServiceConfigurationException before op runs.
    */
   private <T> T executeServiceConfigRequest(ServiceData service, Callback<T> op)
         throws Exception {
      try {
         // Missing service definitions throw DefinitionsNotFound here, which the catch below logs
         // and rethrows unchanged.
         String[] resources = service.getConfigResources();
         if (resources.length == 0) {
            String errorMessage = "Cannot find registered resources for service " + service.getId();
            _log.error(errorMessage);
            throw new ServiceConfigurationException(errorMessage);
         }

         return op.invoke(service);
      } catch (Exception e) {
         // Logs and rethrows the same exception so callers can still tell NotFound and
         // ServiceConfigurationException apart.
         _log.error("Executing service config request failed: ", e);
         throw e;
      }
   }

   /**
    * Returns configurations in request order as arranged by validateResponse; a single
    * unsuccessful resource result fails the whole call.
    */
   private ConfigurationInternal[] getServiceConfigurations(ServiceData service, String resourceKey)
         throws Exception {
      // Using GET without a resource key will result ALL resources being
      // returned.
      ResourceResult[] result = executeConfigRequest(service, ActionId.GET,
            resourceKey, null, null);

      List<ConfigurationInternal> confResults = new LinkedList<ConfigurationInternal> ();
      // Every result has already been matched to a request by validateResponse, so none of them is
      // null.
      for (ResourceResult r : result) {
         if (r.isSuccess()) {
            try {
               confResults.add(createConfiguration(r));
            } catch (Exception e) {
               String errorMessage = "Cannot create configuration for service "
                     + service.getId() + ", resource " + r.getResourceKey();

               _log.error(errorMessage);
               throw new Exception(errorMessage, e);
            }
         } else {
            // Example: resource "r1" with a message whose default text is "bad" and one with only
            // the key "k2" gives "Cannot retrieve configuration for resource r1: bad: k2".
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Cannot retrieve configuration for resource "
                  + r.getResourceKey());

            // Falls back to the message key when there is no default text, so every error
            // contributes something.
            for (ErrorMessage err : r.getErrorMessages()) {
               errorMessage.append(": ");
               if (err.getDefaultMessage() != null) {
                  errorMessage.append(err.getDefaultMessage());
               } else {
                  errorMessage.append(err.getMessageKey());
               }
            }
            String err = errorMessage.toString();
            _log.error(err);
            throw new Exception(err);
         }
      }

      // An empty result list gives an empty array, which getConfiguration turns into a null
      // result.
      return confResults.toArray(new ConfigurationInternal[confResults.size()]);
   }

   /**
    * Validates locally unless the action is SET, then sends the add and update parameter sets and
    * converts the single resource result to an UpdateResponse.
    */
   private UpdateResponse mutateConfiguration(
         ServiceData service,
         ActionId action,
         ConfigurationUpdate update) throws Exception {

      // ArrayUtils.isEmpty is true for both null and zero-length arrays.
      boolean isAddEmpty = ArrayUtils.isEmpty(update.getAdd());
      boolean isUpdateEmpty = ArrayUtils.isEmpty(update.getUpdate());
      if (isAddEmpty && isUpdateEmpty) {
         throw new IllegalArgumentException(
               "Atleast one of add or update parameters must be non-null");
      }

      // A failed local validation is returned as a normal unsuccessful response and no request is
      // sent.
      if (!action.equals(ActionId.SET)) {
         UpdateResponse validationResp = validateParameters(service, update);
         if (!validationResp.isSuccess()) {
            return validationResp;
         }
      }

      // An empty side is passed as null, so createResourceRequest adds no add or update list for
      // it.
      ResourceResult[] result = executeConfigRequest(service, action,
            update.getResourceKey(), (isAddEmpty) ? null : mapParameters(update
                  .getAdd()), (isUpdateEmpty) ? null : mapParameters(update
                  .getUpdate()));

      UpdateResponse response = new UpdateResponseImpl();
      // Since only updates on Single resources are allowed in this implementation
      // there will only a single result in the result array.
      ResourceResult rr = result[0];

      // Only a failure carries errors; a successful response has none set.
      response.setSuccess(rr.isSuccess());
      if (!rr.isSuccess()) {
         // Error texts are tied to the target service's resource bundle unless a message flags the
         // CM service.
         response.setErrors(toResponseErrors(rr.getErrorMessages(), service.getId()));
      }

      return response;
   }

   // locate the property descriptor and do a validation
   private UpdateResponse validateParameters(ServiceData service,
         ConfigurationUpdate update) throws Exception {

      UpdateResponse resp = new UpdateResponseImpl();
      // An update naming a resource without a definition throws NotFound, which configAction
      // reports as not-found.
      ConfigurationDefinition def = findDef(service.getConfigDefs(),
            update.getResourceKey());

      List<ResponseError> validationErrors = new LinkedList<ResponseError>();
      TypeDescriptor metadata = def.getMetadata();
      if (metadata != null) {
         // ArrayUtils.addAll joins add and update into one array and copes with either side being
         // null.
         Parameter[] updateParams = (Parameter[]) ArrayUtils.addAll(
               update.getAdd(), update.getUpdate());

         Map<String, PropertyDescriptor> propDescriptors = new LinkedHashMap<String, PropertyDescriptor>();
         // Both maps are the same here, so nested properties are found by name just like top-level
         // ones.
         createPropertyMap(metadata.getProperties(), propDescriptors, propDescriptors);

         // Parameters that no descriptor names are not checked here and go to the service as they
         // are.
         for (Parameter updateParam : updateParams) {
            PropertyDescriptor pDesc = null;
            pDesc = propDescriptors.get(updateParam.getName());
            if (pDesc != null) {
               // A null immutable flag counts as mutable.
               boolean isImmutable = (pDesc.getImmutable() != null) ? pDesc.getImmutable() : false;
               if (isImmutable) {
                  LocalizableMessage msg = new LocalizableMessageImpl();
                  msg.setKey("cis.error.readonly");
                  msg.setMessage("Cannot update readonly parameter");
                  validationErrors.add(new ResponseErrorImpl(updateParam.getName(), msg,
                        _sharedAttributes.getCmServiceId()));
               }
               else {
                  // Non-readonly parameters are checked against their descriptor; a null return
                  // means the value passed.
                  ResponseError err = StaticSpaceValidator.validateProperty(pDesc, updateParam,
                        _sharedAttributes.getCmServiceId());
                  if (err != null) {
                     validationErrors.add(err);
                  }
               }
            }
         }
      }
      // All errors are collected before the response is built, so one response reports every
      // rejected parameter at once.
      if (validationErrors.size() > 0) {
         resp.setSuccess(false);
         resp.setErrors(validationErrors.toArray(new ResponseError[validationErrors
               .size()]));
      } else {
         resp.setSuccess(true);
      }
      return resp;
   }

   /**
    * Converts service-side JAXB errors into response errors, each tagged with the service whose
    * message bundle should localize it.
    */
   private ResponseError[] toResponseErrors(List<ErrorMessage> jaxbErrorMesssages,
                                            String resBundleServiceId) {
      ArrayList<ResponseError> respErrors = new ArrayList<ResponseError>();
      for (ErrorMessage em : jaxbErrorMesssages) {
         String serviceId = resBundleServiceId;
         // isCmServiceId is a Boolean, so the null check comes first; only an explicit true
         // switches to the CM service id.
         if (em.isCmServiceId() != null && em.isCmServiceId()) {
            serviceId = _sharedAttributes.getCmServiceId();
         }
         respErrors.add(new ResponseErrorImpl(em.getParam(), toLocalizableMessage(em), 
               serviceId));
      }
      return respErrors.toArray(new ResponseError[respErrors.size()]);
   }

   /**
    * Copies key, default text and arguments; the arguments are converted by LocalizationUtil.
    */
   private static LocalizableMessage toLocalizableMessage(ErrorMessage jaxbErrorMessage) {
      LocalizableMessage msg = new LocalizableMessageImpl();
      msg.setKey(jaxbErrorMessage.getMessageKey());
      msg.setMessage(jaxbErrorMessage.getDefaultMessage());
      msg.setArg(LocalizationUtil.toLocalizableMessageArgs(jaxbErrorMessage.getArgs()));
      return msg;
   }

   /**
    * Builds the request from the registered resources, sends it to the service's config endpoint
    * and returns one result per request in request order.
    */
   private ResourceResult[] executeConfigRequest(ServiceData service,
                                    ActionId action, String resourceKey,
                                    Map<String, String> addParams, Map<String, String> updateParams)
         throws Exception {

      // Loaded first so an unknown service fails with NotFound before any request is built.
      ServiceInfo svc = service.getInfo();
      List<ResourceRequest> resourceRequests = createResourceRequests(action,
            service, resourceKey, addParams, updateParams);

      ServiceConfigRequest jaxbRequest = createServiceConfigRequest(service.getId(),
            action, resourceRequests);
      ServiceEndPointType scrEpType = CommonEndPointType.SERVICE_CONFIG_REQUEST
            .endPointType();
      // A config endpoint registered on the service is preferred; the endpoint manager lookup is
      // the fallback.
      ServiceEndPoint ep = RegUtil.findFirstEndPointOfType(
            svc.getServiceEndPoints(), scrEpType);

      if (ep == null) {
         ep = _endpointMgr.findScaEndpoint(svc, scrEpType);
      }

      if (ep != null) {
         // Point the endpoint at its local URL before sending.
         EndpointUtil.applyLocalUrl(ep, _sharedAttributes.getCmHostId(), svc.getHostId());
         ServiceConfigResponse resp = _endpointMgr.sendMessage(ep, jaxbRequest,
               ServiceConfigResponse.class, SERVICE_CONFIG_SCHEMA_FILE);
         // Checks the response against the requests sent and orders the results to match them.
         return validateResponse(service.getId(), resp, resourceRequests);
      }

      String errorMessage = "Cannot locate Service Config Request Endpoint in Component Manager for Service: ServiceId="
            + service.getId() + ", HostId = " + svc.getHostId() + ".";
      _log.error(errorMessage);
      // No endpoint from either source is reported as a configuration error rather than not-found.
      throw new ServiceConfigurationException(errorMessage);
   }

   /**
    * Requires one result per request and reorders results by resource key. Example: requests [a,
    * b] with response [b, a] give [result a, result b]; a response [a, a] has the right size but
    * fails for missing b.
    */
   private static ResourceResult[] validateResponse(String serviceId,
         ServiceConfigResponse resp, List<ResourceRequest> resourceRequests)
         throws Exception {
      Map<String, ResourceResult> resultLookupMap = createResourceResultLookupMap(resp
            .getResponse());
      ResourceResult[] result = new ResourceResult[resourceRequests.size()];
      String missingResource = null;
      String errorMessage = null;

      // A count mismatch skips the key check entirely and fails with the size message.
      if (resourceRequests.size() == resp.getResponse().size()) {
         // resource map is valid. Check that all keys exists.
         for (int i = 0; i < resourceRequests.size(); i++) {
            String requestKey = resourceRequests.get(i).getResourceKey();
            // Stops at the first request key with no result; later slots of result stay null, but
            // the method throws below anyway.
            if (!resultLookupMap.containsKey(requestKey)) {
               missingResource = resourceRequests.get(i).getResourceKey();
               break;
            } else {
               result[i] = resultLookupMap.get(requestKey);
            }
         }
      } else {
         // Example: two requests answered by one result give "Expected: 2 Actual: 1".
         errorMessage = "Mimatch in size of resource result Expected: "
               + resourceRequests.size() + " Actual: "
               + resp.getResponse().size();

         _log.error(errorMessage);
      }

      if (missingResource != null) {
         errorMessage = "Service Config Endpoint did not return result for resource "
               + missingResource + " with service id " + serviceId;
         _log.error(errorMessage);
      }

      if (errorMessage != null) {
         throw new Exception(errorMessage);
      }

      return result;
   }

   /**
    * Wraps the resource requests in a request carrying the action id, the service id and schema
    * version "1.0".
    */
   private static ServiceConfigRequest createServiceConfigRequest(String serviceId,
         ActionId opId, Collection<? extends ResourceRequest> resourceRequests) {

      ServiceConfigRequest req = _svcConfigFactory.createServiceConfigRequest();
      Action action = _svcConfigFactory.createAction();
      action.setId(opId);

      req.setSchemaVersion("1.0");
      req.setAction(action);
      req.getRequest().addAll(resourceRequests);
      req.setServiceId(serviceId);
      return req;
   }

   /**
    * A given key must be one of the registered resources; GET ignores parameters. A null key with
    * GET asks for every registered resource, while a null key with any other action yields an
    * empty list.
    */
   private static List<ResourceRequest> createResourceRequests(ActionId action,
         ServiceData service, String resourceKey, Map<String, String> addParams,
         Map<String, String> updateParams) throws ServiceConfigurationException,
         Exception {

      List<String> resources = Arrays.asList(service.getConfigResources());
      List<ResourceRequest> resourceRequests = new ArrayList<ResourceRequest>();

      if (resourceKey != null) {
         if (resources.contains(resourceKey)) {
            // GET requests never carry parameters, even if some were passed.
            if (action.equals(ActionId.GET)) {
               resourceRequests.add(createResourceRequest(resourceKey, null, null));
            } else {
               resourceRequests.add(createResourceRequest(resourceKey,
                     addParams, updateParams));

            }
         } else {
            String errorMessage = "resourceKey " + resourceKey
                  + " does not exist for service " + service.getId();
            _log.error(errorMessage);
            // Reported as ServiceConfigurationException so callers send it to
            // setErrorServiceConfig.
            throw new ServiceConfigurationException(errorMessage);
         }
      } else if (action.equals(ActionId.GET)) {
         // One request per registered resource, in definition order.
         for (String resource : resources) {
            resourceRequests.add(createResourceRequest(resource, null, null));
         }
      }
      return resourceRequests;
   }

   private static ResourceRequest createResourceRequest(String resourceKey,
         Map<String, String> addParams, Map<String, String> updateParams) {
      ResourceRequest r = new ResourceRequest();
      r.setResourceKey(resourceKey);
      // Null and empty maps both leave the request's add list untouched.
      if (addParams != null && !addParams.isEmpty()) {
         r.getAdd().addAll(toKeyValueList(addParams));
      }
      if (updateParams != null && !updateParams.isEmpty()) {
         r.getUpdate().addAll(toKeyValueList(updateParams));
      }
      return r;
   }

   /**
    * Each name and value is sent as UTF-8 bytes, matching the decoding in createConfiguration.
    */
   private static List<KeyValue> toKeyValueList(Map<String, String> params) {
      List<KeyValue> kvList = new ArrayList<KeyValue>();
      for (Map.Entry<String, String> param : params.entrySet()) {
         KeyValue kv = _svcConfigFactory.createKeyValue();
         kv.setName(param.getKey().getBytes(UTF8));
         kv.setValue(param.getValue().getBytes(UTF8));
         kvList.add(kv);
      }
      return kvList;
   }

   /**
    * Duplicate parameter names keep the last value; HashMap does not keep the input order.
    */
   private static Map<String, String> mapParameters(Parameter[] params) {
      Map<String, String> paramMap = new HashMap<String, String>();
      for (Parameter param : params) {
         paramMap.put(param.getName(), param.getValue());
      }
      return paramMap;
   }

   private static Map<String, ResourceResult> createResourceResultLookupMap(
         List<ResourceResult> results) {
      Map<String, ResourceResult> lookupMap = new HashMap<String, ResourceResult>();
      for (ResourceResult result : results) {
         // A duplicate key in the response keeps the last result, which validateResponse then
         // catches as a missing resource.
         lookupMap.put(result.getResourceKey(), result);
      }
      return lookupMap;
   }

   /**
    * Decodes a successful GET result into parameters and a name-to-attribute-string map, both from
    * UTF-8 bytes.
    */
   private static ConfigurationInternal createConfiguration(ResourceResult r)
         throws UnsupportedEncodingException {

      ConfigurationInternal conf = new ConfigurationInternal();
      conf.setResourceKey(r.getResourceKey());
      List<KeyValue> values = r.getValues();
      // One parameter per returned key-value pair, at the same index.
      Parameter[] params = new ParameterImpl[values.size()];
      conf.setParameters(params);
      for (int i = 0; i < values.size(); i++) {
         try {
            params[i] = new ParameterImpl(new String(values.get(i).getName(),
                  UTF8.name()), new String(values.get(i).getValue(), UTF8.name()));
         } catch (UnsupportedEncodingException e) {
            String errorMessage = "createConfiguration: Unable to convert parameter value at index " + i;
            _log.error(errorMessage, e);
            throw e;
         }
      }
      List<KeyValue> attributes = r.getAttributes();
      // A load factor of 1.0 with the exact entry count keeps the map from resizing while it is
      // filled.
      conf.attributes = new HashMap<String, String>(attributes.size(), 1.0f);
      for (int i = 0; i < attributes.size(); i++) {
         try {
            conf.attributes.put(
                  new String(attributes.get(i).getName(), UTF8.name()),
                  new String(attributes.get(i).getValue(), UTF8.name()));
         } catch (UnsupportedEncodingException e) {
            String errorMessage = "createConfiguration: Unable to convert parameter attribute at index " + i;
            _log.error(errorMessage, e);
            throw e;
         }
      }
      return conf;
   }

   /**
    * Gives null for a null or empty array, otherwise the first element.
    */
   private static <T> T getFirst(T[] arr) {
      return arr == null || arr.length == 0 ? null : arr[0];
   }
}

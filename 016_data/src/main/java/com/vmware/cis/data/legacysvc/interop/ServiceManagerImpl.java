/*
 * Connects a data-service HTTP session to the vCenter registered in the configured home LDU.
 * initServices asks the lookup service for the VC and inventory-service registrations in that LDU,
 * builds a LoginSpec with both endpoints, logs a linked VC group in and records it as a startup
 * group in the registry, which must already be stored in the session; finalizeServices later logs
 * out every startup group of that session. The lookup helpers pick the first registration whose
 * node id matches the LDU and the first endpoint of the wanted type. Login failures are returned
 * as a list rather than thrown.
 */
package com.vmware.cis.data.legacysvc.interop;

import com.vmware.cis.data.legacysvc.ServiceConfiguration;
import com.vmware.cis.data.legacysvc.exception.ServiceInitializationException;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.ServiceEndpointType;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.LoginSpec;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.impl.LinkedVcGroupImpl;
import com.vmware.vise.vim.lookup.LookupService;

import java.security.PrivateKey;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagerImpl implements ServiceManager {

   private static final Logger _logger = LoggerFactory.getLogger(ServiceManagerImpl.class);

   private final LookupService _lookupService;
   private final ServiceConfiguration _serviceConfig;

   public ServiceManagerImpl(LookupService lookupService, ServiceConfiguration serviceConfig) {
      Validate.notNull(lookupService);
      Validate.notNull(serviceConfig);
      _lookupService = lookupService;
      _serviceConfig = serviceConfig;
   }

   /**
    * Logs out of the startup linked VC groups stored in the given session.
    */
   public void finalizeServices(HttpSession session) {
      LinkedVcGroupRegistry grpReg;

      try {
         grpReg = getLinkedVcGroupRegistry(session);
      } catch (Exception ex) {
         // Registry missing in the session -- nothing to log out.
         return;
      }
      LinkedVcGroupRegistry.StartupGroupUtils utils = grpReg.getUtils();
      // Only groups added through addStartupLinkedVcGroup are logged out, and they stay in the
      // registry afterwards.
      for (LinkedVcGroup group : utils.getStartupLinkedVcGroups()) {
         group.logout();
      }
   }

   public List<ServiceInitializationException> initServices(HttpSession session, String userName,
         SamlToken token, PrivateKey privateKey, Locale locale) {
      String serviceHomeLdu = _serviceConfig.getHomeLdu();
      // Both lookups run before the VC check; the inventory result may be null when no such
      // registration exists in the LDU.
      ServiceEndpointInfo vcEndpoint =
            findServiceEndpointInfo(ServiceEndpointType.VC, serviceHomeLdu);
      ServiceEndpointInfo invEndpoint =
            findServiceEndpointInfo(ServiceEndpointType.IS, serviceHomeLdu);
      // A missing VC is not a failure: the session simply gets no linked group and the failure
      // list is empty.
      if (vcEndpoint == null) {
         _logger.warn("No VC records found in LDU `{}'; DS will operate without VC connection.",
               serviceHomeLdu);
         return Collections.emptyList();
      }

      // Holds at most one entry, since only one group is built per call.
      List<ServiceInitializationException> failures =
            new LinkedList<ServiceInitializationException>();
      // Any exception other than NoPermission, including a missing session registry or a login
      // error, becomes a ServiceInitializationException carrying the VC endpoint info and the
      // cause.
      try {

         LinkedVcGroupRegistry registry = getLinkedVcGroupRegistry(session);
         LoginSpec loginSpec = buildLoginSpec(vcEndpoint, invEndpoint, userName, token, privateKey, locale);
         LinkedVcGroup linkedVcGroup = new LinkedVcGroupImpl(loginSpec);
         try {
            linkedVcGroup.login();
            // The group is registered only after a successful login, so registry listeners see add
            // events only for logged-in groups.
            registry.getUtils().addStartupLinkedVcGroup(linkedVcGroup);
         } catch (NoPermission e) {
            _logger.debug("User {} has no permission to login to a VC group [startup VC url = {}]. Group excluded from data queries.",
                  loginSpec.userName, linkedVcGroup.getStartUpVcService().getServiceUrl());
            // The failed login happened before the add, so this removal normally finds nothing,
            // returns false and sends no remove event.
            registry.getUtils().removeStartupLinkedVcGroup(linkedVcGroup);
         }
      } catch (Exception e) {
         // Failed to initialize linked service
         failures.add(new ServiceInitializationException(
                  String.format("Failed to initialize LinkedVcGroup for url: '%s', user: '%s'.",
                        vcEndpoint.getServiceUrl(), userName), vcEndpoint, e));
      }
      return failures;
   }

   // Private methods
   private LinkedVcGroupRegistry getLinkedVcGroupRegistry(HttpSession session) {
      // The registry must have been stored in the session under this key before initServices or
      // finalizeServices is called.
      LinkedVcGroupRegistry registry =
            (LinkedVcGroupRegistry) SessionUtil.getData(
                  "LINKED_VC_GROUP_REGISTRY", session);

      if (registry == null) {
         throw new IllegalStateException(
               "The session was not initialized properly -- it does not contain a LinkedVcGroupRegistry");
      }

      return registry;
   }

   /**
    * Build LoginSpec for the given VC and inventory service endpoints.
    */
   private LoginSpec buildLoginSpec(ServiceEndpointInfo vcInfo,
         ServiceEndpointInfo invSvcInfo, String userName,
         SamlToken token, PrivateKey privateKey, Locale locale) {
      LoginSpec loginSpec = new LoginSpec();
      // The same home LDU used for the endpoint lookups becomes the LDU guid of both endpoints.
      String lduGuid = _serviceConfig.getHomeLdu();
      loginSpec.userName = userName;
      loginSpec.token = token;
      loginSpec.privateKey = privateKey;
      // locale must be non-null because toString is called on it.
      loginSpec.locale = locale.toString();
      loginSpec.serviceUrl = vcInfo.getServiceUrl().toString();
      loginSpec.serviceGuid = vcInfo.getServiceGuid();
      // No explicit evdatix version is requested.
      loginSpec.evdatixVersion = null;
      ServiceEndpointEx vcEndpoint =
            ServiceEndpointEx.buildVcServiceEndpoint(lduGuid, loginSpec.serviceGuid,
                  vcInfo.getInstanceName(), loginSpec.serviceUrl, vcInfo.getCertificate());
      // The inventory endpoint receives both the VC's service guid and its own, linking it to this
      // VC.
      ServiceEndpointEx invSvcEndpoint =
            ServiceEndpointEx.buildInventoryServiceEndpoint(lduGuid, vcInfo.getServiceGuid(),
                  invSvcInfo.getServiceGuid(), invSvcInfo.getServiceUrl().toString(),
                  invSvcInfo.getCertificate());
      // The VC endpoint comes first, followed by the inventory endpoint.
      loginSpec.endpoints = new ServiceEndpointEx[] { vcEndpoint, invSvcEndpoint };
      return loginSpec;
   }

   /**
    * Locate given service type/name inside given LDU and returns information about the first
    * ServiceRegistration and its ServiceEndpoint matching the {service type, service name} pair. If
    * no suitable ServiceRegistration is found in the given LDU GUID, returns null.
    */
   private ServiceEndpointInfo findServiceEndpointInfo(ServiceEndpointType serviceType,
         String serviceLdu) {
      final ServiceType serviceTypeDesc;
      final String endpointType;

      // Each supported type maps to a lookup-service type and an endpoint type id; any other enum
      // value reaches the default branch and throws.
      switch (serviceType) {
         case VC:
            serviceTypeDesc = new ServiceType("com.vmware.cis", "vcenterserver");
            endpointType = "com.vmware.vim";
            break;
         case IS:
            serviceTypeDesc = new ServiceType("com.vmware.cis", "cs.inventory");
            endpointType = "com.vmware.cis.inventory";
            break;
         default:
            throw new IllegalStateException("BUG: findServiceEndpointInfo() for unsupported type: "
                  + serviceType);
      }

      Info svcInfo = findServiceInLdu(serviceTypeDesc, serviceLdu);
      ServiceEndpointInfo endpointInfo;
      if (svcInfo != null) {
         // findEndpoint throws when the registration has no endpoint of this type, so a found
         // service without that endpoint ends the lookup with an exception instead of returning
         // null.
         Endpoint svcEndpoint = findEndpoint(svcInfo, endpointType);
         String instanceName =
               getServiceAttr(svcInfo, "com.vmware.vim.vcenter.instanceName");
         endpointInfo =
               new ServiceEndpointInfo(serviceType, svcInfo.getServiceId(), instanceName,
                     svcEndpoint.getUrl(), null);
      } else {
         endpointInfo = null;
      }
      return endpointInfo;
   }

   /**
    * Finds the first service matching given service type description and which belongs to given
    * LDU. Returns null if the service wasn't found in given LDU.
    */
   private Info findServiceInLdu(ServiceType serviceType, String lduGuid) {
      ServiceRegistration.Filter filter = new ServiceRegistration.Filter();
      filter.setServiceType(serviceType);

      // The filter narrows by service type only; the LDU match is done in the loop below.
      Info[] foundServices = _lookupService.getServiceRegistrationInfos(filter);
      if (foundServices == null) {
         return null;
      }
      for (Info service : foundServices) {
         // Node ids are compared ignoring case, so "ABC" matches "abc"; registrations without a
         // node id are skipped, and lduGuid must be non-null.
         boolean serviceIsInReqLdu = service.getNodeId() != null
               && lduGuid.equalsIgnoreCase(service.getNodeId());
         if (serviceIsInReqLdu) {
            return service;
         }
      }
      return null;
   }

   private static String getServiceAttr(Info info, String key) {
      if (info == null || info.getServiceAttributes() == null) {
         return null;
      }
      for (Attribute attr : info.getServiceAttributes()) {
         // Returns the first attribute with the key and a non-null value; an entry whose value is
         // null is skipped, so a later entry with the same key can still match.
         if (key.equals(attr.getKey()) && attr.getValue() != null) {
            return attr.getValue();
         }
      }
      return null;
   }

   /**
    * Search the given service for an endpoint of given type.
    *
    * @param serviceInfo a service to query for the endpoint
    * @param soughtEndpointTypeId type of endpoint
    * @return endpoint found
    * @throws ServiceInitializationException if none such endpoint was found
    */
   private static Endpoint findEndpoint(Info serviceInfo, String soughtEndpointTypeId) {
      Endpoint[] endpoints = serviceInfo.getServiceEndpoints();
      if (endpoints != null) {
         for (Endpoint endpoint : endpoints) {
            // Type ids are compared exactly and case-sensitively, and the first match in array
            // order wins.
            String currEndpointTypeId = endpoint.getEndpointType().getType();
            if (soughtEndpointTypeId.equals(currEndpointTypeId)) {
               return endpoint;
            }
         }
      }
      throw new ServiceInitializationException("Can't find endpoint type '" + soughtEndpointTypeId
            + "' in " + serviceInfo.getClass().getSimpleName() + " " + serviceInfo.getServiceId(),
            null);
   }
}

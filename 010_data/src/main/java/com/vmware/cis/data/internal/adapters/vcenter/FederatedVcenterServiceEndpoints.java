/*
 * Collects VPXD, vAPI and Vim PBM endpoints from a service locator once, when the instance is
 * created. Each per-service getter then asks the resulting endpoint group for one provider type
 * and one service type string. fromLocator runs the three discovery helpers in turn. Each helper
 * logs and yields an empty list when its discovery call throws, so one failing discovery still
 * leaves the other two's endpoints in the group. The group is held in the only instance field and
 * no method replaces it, so the endpoints known to an instance stay the ones found by that single
 * discovery.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointGroup;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link ServiceEndpointsProvider} based on service discovery.
 */
public final class FederatedVcenterServiceEndpoints implements ServiceEndpointsProvider {
   /**
    * Used only by the three find helpers, to report a discovery call that threw.
    */
   private final static Logger _logger = LoggerFactory.getLogger(FederatedVcenterServiceEndpoints.class);
   /**
    * Assigned once in the constructor and read by every getter; nothing refreshes it after
    * fromLocator builds it.
    */
   private final ServiceEndpointGroup _endpointGroup;

   /**
    * Private, so instances come only from fromLocator; the assert checks the group only when
    * assertions are enabled.
    */
   private FederatedVcenterServiceEndpoints(ServiceEndpointGroup endpointGroup) {
      assert endpointGroup != null;

      _endpointGroup = endpointGroup;
   }

   /**
    * Creates a FederatedVcenterServiceEndpoints instance. VPXD, vAPI and Vim
    * PBM endpoints are discovered using the specified service locator.
    * 
    * @param serviceLocator
    *           the service locator which is used to discover the endpoints
    * @return the FederatedVcenterServiceEndpoints instance which contains the
    *         discovered endpoints
    */
   public static FederatedVcenterServiceEndpoints fromLocator(ServiceLocator serviceLocator) {
      assert serviceLocator != null;

      // Each helper turns a failure into an empty list, so a discovery error never makes these
      // addAll calls throw. If all three discoveries fail, the group is built from an empty list
      // and every getter gets whatever the group returns for no endpoints.
      List<ServiceEndpointInfo> endpoints = new ArrayList<>();
      endpoints.addAll(findVpxdEndpoints(serviceLocator));
      endpoints.addAll(findVapiEndpoints(serviceLocator));
      endpoints.addAll(findVimPbmEndpoints(serviceLocator));

      ServiceEndpointGroup endpointGroup = ServiceEndpointGroup.fromEndpoints(endpoints);

      return new FederatedVcenterServiceEndpoints(endpointGroup);
   }

   @Override
   public Collection<ServiceEndpointInfo> getVpxdEndpoints() {
      // Several getters share a provider type and differ only in the service type string. This one
      // and getVcshimEndpoints both pass PROVIDER_TYPE_VC, so editing either string changes only
      // that getter.
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_VC, "com.vmware.vim");
   }

   @Override
   public Collection<ServiceEndpointInfo> getContentLibraryEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_CLS,
            "com.vmware.cis.cls.vapi.https");
   }

   @Override
   public Collection<ServiceEndpointInfo> getComputePolicyEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_CP,
            "com.vmware.vcenter.computepolicy");
   }

   @Override
   public Collection<ServiceEndpointInfo> getTaggingEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_INVSVC,
            "com.vmware.cis.inventory.vapi");
   }

   @Override
   public Collection<ServiceEndpointInfo> getTopnEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_TOPN,
            "com.vmware.vcenter.stats.topn");
   }

   @Override
   public Collection<ServiceEndpointInfo> getWcpEndpoints() {
      // Shares PROVIDER_TYPE_WCP with getNsxdEndpoints; only the service type string tells them
      // apart.
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_WCP,
            "com.vmware.vcenter.wcp.vapi");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVcshimEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_VC,
            "com.vmware.vapi.vcenter");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVapiEndpointEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_VAPI,
            "com.vmware.vapi.endpoint");
   }

   @Override
   public Collection<ServiceEndpointInfo> getNsxdEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_WCP,
            "com.vmware.vcenter.nsxd.vapi");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVcInfraProfilesEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_VCIP,
            "com.vmware.appliance.configuration.vapi");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVsanEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_VSAN,
            "com.vmware.vapi.vsan");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVapiPbmEndpoints() {
      // Both PBM getters pass PROVIDER_TYPE_SMS, and the vAPI and Vim variants differ only in the
      // second argument.
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_SMS,
            "com.vmware.api.pbm");
   }

   @Override
   public Collection<ServiceEndpointInfo> getVimPbmEndpoints() {
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_SMS,
            "com.vmware.vim.pbm");
   }

   @Override
   public Collection<ServiceEndpointInfo> getFaultDomainsEndpoints() {
      // Shares PROVIDER_TYPE_CP with getComputePolicyEndpoints.
      return _endpointGroup.getEndpoints(
            ServiceEndpointDiscovery.PROVIDER_TYPE_CP,
            "com.vmware.vcenter.fault-domains");
   }

   /**
    * Catches every Exception, though not an Error, from VC discovery. It logs the exception at
    * warn level with its stack trace and returns an empty list, so fromLocator still goes on to
    * vAPI and Vim PBM discovery. Callers then see missing VPXD entries rather than a failed
    * construction.
    */
   private static Collection<ServiceEndpointInfo> findVpxdEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;

      try {
         return ServiceEndpointDiscovery.findVcEndpoints(serviceLocator);
      } catch (Exception e) {
         _logger.warn("Exception caught while finding VPXD endpoints. Data from" +
                      " VPXD endpoints will not be available.",
                      e);
         return Collections.emptyList();
      }
   }

   /**
    * Same fail-soft pattern for vAPI discovery; a failure here does not affect what the VPXD or
    * Vim PBM discovery adds to the group.
    */
   private static Collection<ServiceEndpointInfo> findVapiEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;

      try {
         return ServiceEndpointDiscovery.findVapiEndpoints(serviceLocator);
      } catch (Exception e) {
         _logger.warn("Exception caught while finding vAPI endpoints. Data from" +
                      " vAPI endpoints will not be available.",
                      e);
         return Collections.emptyList();
      }
   }

   /**
    * Same fail-soft pattern for Vim PBM discovery, which fromLocator runs last.
    */
   private static Collection<ServiceEndpointInfo> findVimPbmEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;
      try {
         return ServiceEndpointDiscovery.findVimPbmEndpoints(serviceLocator);
      } catch (Exception e) {
         _logger.warn("Exception caught while finding Vim PBM endpoints. Data from" +
                     " Vim PBM endpoints will not be available.",
                     e);
         return Collections.emptyList();
      }
   }
}

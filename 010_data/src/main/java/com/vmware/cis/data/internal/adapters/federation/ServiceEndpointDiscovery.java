package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.spbm.SpbmServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The utility class contains routines related to service endpoint discovery.
 */
public final class ServiceEndpointDiscovery {
   private static final Logger logger = LoggerFactory
         .getLogger(ServiceEndpointDiscovery.class);

   private static final String PRODUCT_CIS = "com.vmware.cis";
   private static final String PRODUCT_VCENTER = "com.vmware.vcenter";
   private static final String PRODUCT_VCIP = "com.vmware.vcenter.infraprofile";
   private static final String PRODUCT_SMS = "com.vmware.vim.sms";
   private static final String PRODUCT_VSAN = "com.vmware.vsan-health";

   public final static String SERVICE_TYPE_VC = "vcenterserver";
   public final static String SERVICE_TYPE_SMS = "sms";

   private final static String SERVICE_TYPE_CLS = "cis.cls";
   private static final String SERVICE_TYPE_PERF_CHARTS = "cs.perfcharts";
   private static final String SERVICE_TYPE_WCP = "wcp";
   private static final String SERVICE_TYPE_CP = "vcenter.computepolicy";
   private static final String SERVICE_TYPE_INVSVC =
      "cs.inventory";
   private static final String SERVICE_TYPE_VAPI = "cs.vapi";

   // VCIP service
   private static final String SERVICE_TYPE_VCIP = "infraprofile";
   // vSAN Health service
   private static final String SERVICE_TYPE_VSAN = "vsan-health";

   /**
    * The resulting id is the product and the service type joined by a colon, for example
    * "com.vmware.cis:vcenterserver". The PRODUCT_ constants are compile-time constants, so they
    * are already set when these static initializers run.
    */
   public final static String PROVIDER_TYPE_VC =
      makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_VC);

   public final static String PROVIDER_TYPE_CLS =
      makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_CLS);

   public final static String PROVIDER_TYPE_TOPN =
      makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_PERF_CHARTS);

   public final static String PROVIDER_TYPE_WCP =
      makeServiceTypeId(PRODUCT_VCENTER, SERVICE_TYPE_WCP);

   public final static String PROVIDER_TYPE_CP =
      makeServiceTypeId(PRODUCT_VCENTER, SERVICE_TYPE_CP);

   public final static String PROVIDER_TYPE_INVSVC =
      makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_INVSVC);

   public final static String PROVIDER_TYPE_VAPI =
      makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_VAPI);

   public final static String PROVIDER_TYPE_VCIP =
      makeServiceTypeId(PRODUCT_VCIP, SERVICE_TYPE_VCIP);

   public final static String PROVIDER_TYPE_VSAN =
      makeServiceTypeId(PRODUCT_VSAN, SERVICE_TYPE_VSAN);
   public final static String PROVIDER_TYPE_SMS =
      makeServiceTypeId(PRODUCT_SMS, SERVICE_TYPE_SMS);

   public final static String PROVIDER_ENDPOINT_TYPE_VIM = "com.vmware.vim";
   public final static String PROVIDER_ENDPOINT_TYPE_CLS = "com.vmware.cis.cls.vapi.https";
   public final static String PROVIDER_ENDPOINT_TYPE_CP = "com.vmware.vcenter.computepolicy";
   public final static String PROVIDER_ENDPOINT_TYPE_TOPN = "com.vmware.vcenter.stats.topn";
   public final static String PROVIDER_ENDPOINT_TYPE_WCP = "com.vmware.vcenter.wcp.vapi";
   public final static String PROVIDER_ENDPOINT_TYPE_VCSHIM = "com.vmware.vapi.vcenter";
   public final static String PROVIDER_ENDPOINT_TYPE_VAPI_ENDPOINT = "com.vmware.vapi.endpoint";
   public final static String PROVIDER_ENDPOINT_TYPE_NSXD_ENDPOINT =
      "com.vmware.vcenter.nsxd.vapi";
   public final static String PROVIDER_ENDPOINT_TYPE_VCIP =
      "com.vmware.appliance.configuration.vapi";
   public final static String PROVIDER_ENDPOINT_TYPE_VSAN = "com.vmware.vapi.vsan";

   /* Constants for making connections */
   public static final String PROVIDER_ENDPOINT_TYPE_API_PBM = "com.vmware.api.pbm";
   public static final String PROVIDER_ENDPOINT_TYPE_VIM_PBM = "com.vmware.vim.pbm";
   public static final String PROVIDER_ENDPOINT_TYPE_FAULT_DOMAINS =
      "com.vmware.vcenter.fault-domains";
   public final static String PROTOCOL_VMOMI = "vmomi";
   public final static String PROTOCOL_HTTPS = "https";
   public final static String PROTOCOL_VAPI = "vapi.json.https";

   public final static String ENDPOINT_INVSVC_VAPI =
      "com.vmware.cis.inventory.vapi";

   /**
    * Matches exactly the four values findVcEndpoints queries with. Each constant is the receiver
    * of equals, so a null argument gives false instead of throwing.
    */
   public static boolean isVcEndpoint(String product, String serviceType,
         String endpointType, String protocol) {
      return ((PRODUCT_CIS.equals(product)) && SERVICE_TYPE_VC.equals(serviceType)
            && PROVIDER_ENDPOINT_TYPE_VIM.equals(endpointType) && PROTOCOL_VMOMI
            .equals(protocol));
   }

   public static Collection<ServiceEndpointInfo> findVcEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;
      return serviceLocator.findServiceEndpoints(PRODUCT_CIS, SERVICE_TYPE_VC, PROVIDER_ENDPOINT_TYPE_VIM, PROTOCOL_VMOMI);
   }

   public static Collection<ServiceEndpointInfo> findVapiEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;
      // Only the protocol is given; product, service type and endpoint type are passed as null.
      return serviceLocator.findServiceEndpoints(null, null, null,
            PROTOCOL_VAPI);
   }

   public static Collection<ServiceEndpointInfo> findVimPbmEndpoints(ServiceLocator serviceLocator) {
      assert serviceLocator != null;
      return serviceLocator
            .findServiceEndpoints(PRODUCT_SMS, SERVICE_TYPE_SMS, PROVIDER_ENDPOINT_TYPE_VIM_PBM, PROTOCOL_HTTPS);
   }

   /**
    *
    * Create VpxdInstanceIdentifers for all the endpoints specified.
    */
   public static Map<String, IdentifiableServiceInstance> createVpxdInstanceIdPerNode(
         Collection<ServiceEndpointInfo> vpxdEndpoints,
         VmodlContext evdatixContext, HttpConfigurationFactory vlsiHttpConfigFactory) {
      // Keyed by node id. If two endpoints share a node id, the later one replaces the earlier
      // one.
      Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode = new HashMap<String, IdentifiableServiceInstance>();
      for (ServiceEndpointInfo vpxdEndpoint : vpxdEndpoints) {
         IdentifiableServiceInstance instanceId = createVpxdInstanceId(vpxdEndpoint, evdatixContext,
                                                             vlsiHttpConfigFactory);
         vpxdInstanceIdByNode.put(vpxdEndpoint.getNodeId(), instanceId);
      }
      return vpxdInstanceIdByNode;
   }

   public static IdentifiableServiceInstance createVpxdInstanceId(
         ServiceEndpointInfo vpxdEndpoint, VmodlContext evdatixContext,
         HttpConfigurationFactory vlsiHttpConfigFactory) {
      URI endpointAddress = vpxdEndpoint.getUrl();
      // The same URL is used for the HTTP configuration and for the identifier, so both always
      // refer to one address.
      HttpConfiguration httpConfig = vlsiHttpConfigFactory.createConfiguration(
                                        endpointAddress,
                                        vpxdEndpoint.getTrustStore(),
                                        vpxdEndpoint.getThumbprint(),
                                        vpxdEndpoint.getThumbprintDigestAlgorithm());
      IdentifiableServiceInstance instanceId =
                            new VcServiceInstanceIdentifier(evdatixContext,
                                                     vpxdEndpoint.getUrl(),
                                                     httpConfig);
      return instanceId;
   }

   /**
    * Filters out endpoints that we should not consider. Such as services from
    * nodes that we don't support or nodes that are out of our target node set.
    */
   public static Collection<ServiceEndpointInfo> onlySupported(
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoints != null;
      assert vpxdInstanceIdByNode != null;

      List<ServiceEndpointInfo> filtered = new ArrayList<ServiceEndpointInfo>(
            endpoints.size());
      for (ServiceEndpointInfo endpoint : endpoints) {
         if (isSupported(endpoint, vpxdInstanceIdByNode)) {
            filtered.add(endpoint);
         }
      }
      return filtered;
   }

   /**
    * Returns whether the service should be supported
    */
   private static boolean isSupported(ServiceEndpointInfo endpoint,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoint != null;
      assert vpxdInstanceIdByNode != null;

      String nodeId = endpoint.getNodeId();

      // A node id that is missing from the map means the node is outside the target set. The
      // version check is only reached after this check and the null-version check.
      IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);
      // We don't support the service if
      // 1. The corresponding vpxd is outside of the target set.
      // 2. We cannot determine the version.
      // 3. The version is a too old.

      // Node is not supported because it's outside of the target node set.
      if (vpxdInstanceId == null) {
         logger.debug("Service '{}' is not supported because it resides on node '{}'"
               + " which is outside of the target node set: {}",
               new Object[] {
                     endpoint.getServiceType(), endpoint.getNodeId(), vpxdInstanceIdByNode.keySet() });
         return false;
      }

      // Version is null when we cannot get it from the node.
      String version = vpxdInstanceId.getVersion();
      if (version == null) {
         logger.debug("Service '{}' is not supported because it resides on node '{}'"
               + " for which there is no vCenter version.", endpoint.getServiceType(),
               endpoint.getNodeId());
         return false;
      }

      if (isSupportedVersion(version)) {
         return true;
      } else {
         logger.debug("Ignoring old endpoint of version {} at {}", version, endpoint.getUrl());
         return false;
      }
   }

   /**
    * Returns whether the given vCenter version is supported
    */
   public static boolean isSupportedVersion(String version) {
      assert version != null;
      MajorMinorVersion actual = MajorMinorVersion.parseVersion(version);
      // The version must be parseable by MajorMinorVersion. Any version that isVersionBeforeRise
      // does not flag counts as supported.
      return !VersionAnalyzer.isVersionBeforeRise(actual);
   }

   /**
    * Chooses the proper endpoint for a global service such as Cls or TopN
    * given a list of possible endpoints.
    *
    * First we choose the endpoint based on the "ssoDomain" endpoint
    * The preference is endpoints from the same scope.
    */
   public static ServiceEndpointInfo chooseEndpointForGlobalDataProvider(
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         SsoDomain ssoDomain) {
      assert endpoints != null;
      assert vpxdInstanceIdByNode != null;

      Collection<ServiceEndpointInfo> filteredEndpoints;
      // A null SSO domain means no filtering by domain.
      if (ssoDomain == null)
         filteredEndpoints = endpoints;
      else
         filteredEndpoints = getEndpoints(endpoints, ssoDomain);

      // This check is required. pickLatestVersion asserts a non-empty input and calls
      // iterator().next(), which would throw on an empty collection.
      if (filteredEndpoints.isEmpty()) {
        return null;
      }

      ServiceEndpointInfo endpoint =
         chooseEndpointForGlobalService(filteredEndpoints, vpxdInstanceIdByNode);

      // If we have chosen a local endpoint, then we should use it
      // even if is of a too old version.
      //
      // Local endpoints are a special endpoint for a node that is the local
      // host.
      // A local endpoint with a too old version is still better than any
      // other scenario such as reaching to a different CIS with possibly
      // different SSO domain.
      if (isLocalEndpoint(endpoint))
         return endpoint;
      // Otherwise, endpoints from nodes with too old version are ignored.
      else if (isSupported(endpoint, vpxdInstanceIdByNode))
         return endpoint;
      else
         // If an old endpoint was chosen, return null as a signal that
         // no endpoint can be found. In reality, the endpoint is not
         // null but we should ignore it.
         return null;
   }

   /**
    * Chooses the proper endpoint for global service such as Inventory service
    * or cls. Returns a map of endpoints SSO domain's id -> endpoint
    */
   public static Map<String, ServiceEndpointInfo> chooseEndpointForGlobalServicePerSsoDomainId(
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoints != null;
      assert vpxdInstanceIdByNode != null;

      Map<SsoDomain, List<ServiceEndpointInfo>> endpointsBySsoDomain =
         getEndpointsBySsoDomain(endpoints);

      Map<String, ServiceEndpointInfo> endpointsBySsoDomainId =
         new LinkedHashMap<String, ServiceEndpointInfo>();

      // Each list here holds at least one endpoint, because getEndpointsBySsoDomain only creates a
      // list when it adds to it. Unlike chooseEndpointForGlobalDataProvider, the chosen endpoint
      // is not passed through isSupported. If two domains share an id, the later one replaces the
      // earlier one.
      for (SsoDomain ssoDomain : endpointsBySsoDomain.keySet()) {
         List<ServiceEndpointInfo> ssoDomainEndpoints =
                       endpointsBySsoDomain.get(ssoDomain);
         ServiceEndpointInfo endpoint =
            chooseEndpointForGlobalService(ssoDomainEndpoints,
                                           vpxdInstanceIdByNode);
         endpointsBySsoDomainId.put(ssoDomain.getId(), endpoint);
      }

      return endpointsBySsoDomainId;
   }

   /**
    * Groups pbm endpoints per node id.
    */
   public static Collection<SpbmServiceEndpointInfo> groupPbmEndpointsPerNodeId(
         Collection<ServiceEndpointInfo> vapiPbmEndpoints,
         Collection<ServiceEndpointInfo> vimPbmEndpoints) {
      assert vapiPbmEndpoints != null;
      assert vimPbmEndpoints != null;

      List<SpbmServiceEndpointInfo> pbmEndpoints =
         new ArrayList<SpbmServiceEndpointInfo>();

      Map<String, ServiceEndpointInfo> vapiPbmEndpointByNodeId =
         getEndpointsByNodeId(vapiPbmEndpoints);

      Map<String, ServiceEndpointInfo> vimPbmEndpointByNodeId =
         getEndpointsByNodeId(vimPbmEndpoints);

      // Add all nodes that have at least 1 pbm endpoint.
      Set<String> nodeIds = new LinkedHashSet<String>();
      nodeIds.addAll(vapiPbmEndpointByNodeId.keySet());
      nodeIds.addAll(vimPbmEndpointByNodeId.keySet());

      for (String nodeId : nodeIds) {
         ServiceEndpointInfo vapiPbmEndpoint = vapiPbmEndpointByNodeId.get(nodeId);
         ServiceEndpointInfo vimPbmEndpoint = vimPbmEndpointByNodeId.get(nodeId);

         SpbmServiceEndpointInfo pbmEndpoint = new SpbmServiceEndpointInfo(nodeId,
               vapiPbmEndpoint, vimPbmEndpoint);
         pbmEndpoints.add(pbmEndpoint);
      }

      return pbmEndpoints;
   }

   /**
    * Returns the endpoint that corresponds to the specified nodeId,
    * if such an endpoint exists.
    */
   public static ServiceEndpointInfo getEndpointPerNodeId(String nodeId,
         Collection<ServiceEndpointInfo> endpoints) {
      assert nodeId != null;
      assert endpoints != null;
      // Returns the first match in iteration order. Returns null when no endpoint has this node
      // id.
      for (ServiceEndpointInfo endpoint : endpoints) {
         if (nodeId.equals(endpoint.getNodeId())) {
            return endpoint;
         }
      }
      return null;
   }

   /**
    * Chooses the endpoint for global services.
    */
   private static ServiceEndpointInfo chooseEndpointForGlobalService(
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoints != null;
      assert vpxdInstanceIdByNode != null;

      // First, choose a local endpoint if present.
      // If not, pick the endpoint with the greatest vcenter version.
      // If both greatest vcenter versions tie, choose the endpoint from the
      // node with the greatest id.
      for (ServiceEndpointInfo e : endpoints) {
         if (isLocalEndpoint(e)) {
            return e;
         }
      }

      return pickLatestVersion(endpoints, vpxdInstanceIdByNode);
   }

   private static boolean isLocalEndpoint(ServiceEndpointInfo endpoint) {
      assert endpoint != null;

      // Any endpoint whose URL uses the plain "http" scheme counts as local. getUrl() must not
      // return null here.
      return "http".equals(endpoint.getUrl().getScheme());
   }

   /**
    * Returns the endpoint of the latest version.
    *
    * If both greatest vcenter versions tie, choose the endpoint from the
    * node with the greatest id.
    */
   private static ServiceEndpointInfo pickLatestVersion(
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoints != null && !endpoints.isEmpty();
      assert vpxdInstanceIdByNode != null;

      // A single endpoint is returned without any version lookup, so it is chosen even when its
      // node is unknown or has no version.
      if (endpoints.size() == 1) {
         return endpoints.iterator().next();
      }

      // Find endpoint with the greatest version. If both greatest vcenter
      // versions tie, choose the endpoint from the node with the greatest id.
      Iterator<ServiceEndpointInfo> it = endpoints.iterator();
      ServiceEndpointInfo firstEndpoint = it.next();
      ServiceEndpointInfo latestEndpoint = firstEndpoint;
      MajorMinorVersion latestVersion = getVersion(firstEndpoint, vpxdInstanceIdByNode);

      while(it.hasNext()) {
         ServiceEndpointInfo endpoint = it.next();
         MajorMinorVersion version = getVersion(endpoint, vpxdInstanceIdByNode);
         if (isLater(endpoint, version, latestEndpoint, latestVersion)) {
            latestEndpoint = endpoint;
            latestVersion = version;
         }
      }

      return latestEndpoint;
   }

   /**
    * Returns whether (endpoint1, endpointVersion1) happens later
    * than (endpoint2, endpointVersion2). Major minor version is compared
    * first. If both versions are equal, the node id is compared.
    */
   private static boolean isLater(ServiceEndpointInfo endpoint1,
         MajorMinorVersion endpointVersion1, ServiceEndpointInfo endpoint2,
         MajorMinorVersion endpointVersion2) {
      assert endpoint1 != null;
      assert endpoint2 != null;
      // endpointVersion1 and endpointVersion2 can be null.

      String nodeId1 = endpoint1.getNodeId();
      String nodeId2 = endpoint2.getNodeId();

      // Both versions are null.
      if (endpointVersion1 == null && endpointVersion2 == null) {
         // Node ids are compared as plain strings. For example, "node-9" ranks above "node-10"
         // because '9' > '1'. With equal versions, "b" beats "a".
         return nodeId1.compareTo(nodeId2) > 0;
      }

      // Given version is null. It's no later then version2.
      if (endpointVersion1 == null) {
         // A missing version ranks below any known version and never replaces the current choice.
         return false;
      }

      // toCompare version is unknown. endpoint is later.
      if (endpointVersion2 == null) {
         return true;
      }

      int comparison = endpointVersion1.compareTo(endpointVersion2);

      if (comparison > 0) {
         return true;
      } else if (comparison < 0) {
         return false;
      }

      // At this point, comparison = 0. Compare the node ids.
      return nodeId1.compareTo(nodeId2) > 0;
   }

   private static MajorMinorVersion getVersion(ServiceEndpointInfo endpoint,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      assert endpoint != null;
      assert vpxdInstanceIdByNode != null;

      String nodeId = endpoint.getNodeId();
      IdentifiableServiceInstance instanceId = vpxdInstanceIdByNode.get(nodeId);

      // A node outside the map has no version, so it ranks lowest in isLater.
      if (instanceId == null) {
         return null;
      }

      String versionString = instanceId.getVersion();

      // Version string can be null.
      if (versionString == null) {
         return null;
      }

      return MajorMinorVersion.parseVersion(versionString);
   }

   /**
    * Groups given endpoints by their SsoDomain
    */
   private static Map<SsoDomain, List<ServiceEndpointInfo>> getEndpointsBySsoDomain(
         Collection<ServiceEndpointInfo> endpoints) {
      assert endpoints != null;
      Map<SsoDomain, List<ServiceEndpointInfo>> endpointsBySsoDomain =
         new LinkedHashMap<SsoDomain, List<ServiceEndpointInfo>>();
      for (ServiceEndpointInfo endpoint : endpoints) {
         // Grouping depends on SsoDomain equals and hashCode. LinkedHashMap keeps the order in
         // which domains are first seen, which fixes the order of the result of
         // chooseEndpointForGlobalServicePerSsoDomainId.
         SsoDomain ssoDomain = endpoint.getSsoDomain();
         List<ServiceEndpointInfo> ssoDomainEndpoints =
            endpointsBySsoDomain.get(ssoDomain);
         if (ssoDomainEndpoints == null) {
            ssoDomainEndpoints = new LinkedList<ServiceEndpointInfo>();
            endpointsBySsoDomain.put(ssoDomain, ssoDomainEndpoints);
         }
         ssoDomainEndpoints.add(endpoint);
      }
      return endpointsBySsoDomain;
   }

   /**
    * Returns all endpoints registered within the provided SSO domain. If there is
    * no such endpoints, an empty List will be returned.
    */
   private static Collection<ServiceEndpointInfo> getEndpoints(
         Collection<ServiceEndpointInfo> endpoints, SsoDomain ssoDomain) {
      assert endpoints != null;
      assert ssoDomain != null;

      List<ServiceEndpointInfo> filtered = new ArrayList<ServiceEndpointInfo>();
      for (ServiceEndpointInfo e : endpoints) {
         // ssoDomain is the receiver, so an endpoint with a null SSO domain simply does not match.
         if (ssoDomain.equals(e.getSsoDomain()))
            filtered.add(e);
      }
      return filtered;
   }

   ////////////
   // Helpers

   private static String makeServiceTypeId(String productId,
         String serviceType) {
      // For example, "com.vmware.vcenter" and "wcp" give "com.vmware.vcenter:wcp".
      return productId + ":" + serviceType;
   }

   /**
    * Groups endpoints by their node id. If a node has more than one endpoint,
    * only the last one is kept.
    */
   private static Map<String, ServiceEndpointInfo> getEndpointsByNodeId(
         Collection<ServiceEndpointInfo> endpoints) {
      assert endpoints != null;

      Map<String, ServiceEndpointInfo> endpointsByNodeId =
         new LinkedHashMap<String, ServiceEndpointInfo>();
      for (ServiceEndpointInfo endpoint : endpoints) {
         String nodeId = endpoint.getNodeId();

         // put overwrites, so a node listed twice keeps only its last endpoint.
         endpointsByNodeId.put(nodeId, endpoint);
      }
      return endpointsByNodeId;
   }
}

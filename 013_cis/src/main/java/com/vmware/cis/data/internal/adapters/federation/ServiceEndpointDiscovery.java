/*
 * Static helpers that pick service endpoints out of a ServiceLocator for federation.
 * findVcEndpoints asks the locator for vCenter endpoints of type com.vmware.vim over vmomi.
 * createVpxdInstanceIdPerNode then maps each endpoint's node id to an IdentifiableServiceInstance,
 * built with an HTTP configuration made from that endpoint's trust data. onlySupported keeps only
 * the endpoints whose node is a key of that map and whose reported version passes
 * isSupportedVersion. The class holds no state beyond constants and a logger.
 */
package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of helper methods that can be used to discover the endpoints of a system.
 */
public final class ServiceEndpointDiscovery {

    private static final Logger logger =
        LoggerFactory.getLogger(ServiceEndpointDiscovery.class);

    private static final String PRODUCT_CIS = "com.vmware.cis";
    private static final String SERVICE_TYPE_VC = "vcenterserver";

    private static final String ENDPOINT_VIM = "com.vmware.vim";
    private static final String SERVICE_TYPE_CLS = "cis.cls";

    /**
     * Evaluates to "com.vmware.cis:vcenterserver", the same product:type form
     * LsBasedServiceLocator gives each ServiceEndpointInfo, so equals checks on service types
     * match.
     */
    public static final String PROVIDER_TYPE_VC =
        makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_VC);
    public static final String PROVIDER_TYPE_CLS =
        makeServiceTypeId(PRODUCT_CIS, SERVICE_TYPE_CLS);
    public static final String PROTOCOL_VMOMI = "vmomi";
    public static final String PROTOCOL_VAPI = "vapi.json.https";
    public static final String PROTOCOL_VAPI_PLAIN = "vapi.json.http";

    /**
     * Finds registered vCenter endpoints with {@code vmomi} protocol at a given
     * ServiceLocator.
     */
    public static Collection<ServiceEndpointInfo>
        findVcEndpoints(ServiceLocator serviceLocator) {

        // All four filters are non-null here, so the locator narrows by product, service type,
        // endpoint type and protocol.
        return serviceLocator.findServiceEndpoints(PRODUCT_CIS, SERVICE_TYPE_VC, ENDPOINT_VIM,
                                                   PROTOCOL_VMOMI);
    }

    public static Collection<ServiceEndpointInfo>
        filterByServiceType(Collection<ServiceEndpointInfo> endpoints,
                            String desiredServiceType) {

        // The match is exact and case-sensitive, and input order is kept. A null
        // desiredServiceType throws NullPointerException unless endpoints is empty; empty input
        // yields an empty list.
        List<ServiceEndpointInfo> filtered = new ArrayList<ServiceEndpointInfo>(endpoints.size());
        for (ServiceEndpointInfo endpoint : endpoints) {
            if (desiredServiceType.equals(endpoint.getServiceType())) {
                filtered.add(endpoint);
            }
        }
        return filtered;
    }

    public static Map<String, IdentifiableServiceInstance>
        createVpxdInstanceIdPerNode(Collection<ServiceEndpointInfo> vpxdEndpoints,
                                    VmodlContext evdatixContext,
                                    HttpConfigurationFactory vlsiHttpConfigFactory) {
        // Keyed by node id, so if two endpoints report the same node, the later one replaces the
        // earlier entry.
        Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode =
            new HashMap<String, IdentifiableServiceInstance>();

        for (ServiceEndpointInfo vpxdEndpoint : vpxdEndpoints) {
            URI endpointAddress = vpxdEndpoint.getUrl();
            // Endpoints from LsBasedServiceLocator carry null for both thumbprint and digest
            // algorithm.
            HttpConfiguration httpConfig =
                vlsiHttpConfigFactory.createConfiguration(endpointAddress,
                    vpxdEndpoint.getTrustStore(),
                    vpxdEndpoint.getThumbprint(),
                    vpxdEndpoint.getThumbprintDigestAlgorithm());

            IdentifiableServiceInstance instanceId =
                new VcServiceInstanceIdentifier(evdatixContext,
                                                vpxdEndpoint.getUrl(),
                                                httpConfig);

            vpxdInstanceIdByNode.put(vpxdEndpoint.getNodeId(), instanceId);
        }
        return vpxdInstanceIdByNode;
    }

    /**
     * Filters the supported services that reside on nodes in
     * {@code vpxdInstanceIdByNode}. For services whose node has no
     * vCenter version (null), assume these services run an old build
     * and skip them.
     *
     * @param endpoints                 -- endpoints to be filtered
     * @param vpxdInstanceIdByNode      -- the set of nodes whose services we
     *                                     should process
     * @return The set of supported endpoints from the target set.
     */
    public static Collection<ServiceEndpointInfo>
        onlySupported(Collection<ServiceEndpointInfo> endpoints,
                      Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        assert endpoints != null;
        assert vpxdInstanceIdByNode != null;

        List<ServiceEndpointInfo> filtered = new ArrayList<ServiceEndpointInfo>(endpoints.size());
        for (ServiceEndpointInfo endpoint : endpoints) {
            String nodeId = endpoint.getNodeId();
            IdentifiableServiceInstance vpxdInstanceId =
                vpxdInstanceIdByNode.get(nodeId);

            // A node missing from the map means the endpoint is outside the target set, so it is
            // dropped with only a debug log.
            if (vpxdInstanceId == null) {
                logger.debug("Skipping service '{}' because it resides on node '{}' "
                             + "which is outside of the target node set: {}",
                             endpoint.getServiceType(), endpoint.getNodeId(),
                             vpxdInstanceIdByNode.keySet());
            }
            else {
                // The version comes from the per-node instance, not from the endpoint being
                // filtered. So every service on a node shares that node's vCenter version check.
                String version = vpxdInstanceId.getVersion();
                if (version == null) {
                    logger.debug("Skipping service '{}' because it resides on node '{}' "
                                 + "for which there is no vCenter version.",
                                 endpoint.getServiceType(), endpoint.getNodeId());
                }
                else if (isSupportedVersion(version)) {
                    filtered.add(endpoint);
                }
                else {
                    logger.debug("Ignoring old endpoint of version {} at {}",
                                 version, endpoint.getUrl());
                }
            }
        }

        return filtered;
    }

    public static boolean isSupportedVersion(String version) {
        assert version != null;

        // The string is parsed into a major/minor form. The version is supported exactly when
        // isVersionBeforeRise reports false for it. A null version trips the assert above.
        MajorMinorVersion actual = MajorMinorVersion.parseVersion(version);
        return !VersionAnalyzer.isVersionBeforeRise(actual);
    }

    /**
     * For example, ("com.vmware.cis", "cis.cls") gives "com.vmware.cis:cis.cls".
     */
    private static String makeServiceTypeId(String productId, String serviceType) {
        return productId + ':' + serviceType;
    }

}

package com.vmware.cis.data.service.impl.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vcenter.FederatedVcenterServiceEndpoints;
import com.vmware.cis.data.internal.adapters.vcenter.ServiceEndpointsProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container of service endpoints discoverable through {@link ServiceLocator}.
 */
public final class VcenterServiceEndpoints
{
    private static final Logger _logger = LoggerFactory.getLogger(VcenterServiceEndpoints.class);

    /**
     * Every getter delegates to this provider on each call; nothing is cached in this class.
     */
    private final ServiceEndpointsProvider _endpoints;

    /**
     * Creates a new instance of VcenterServiceEndpoints.
     *
     * @param endpoints
     *            The service endpoints to wrap in this object.
     */
    private VcenterServiceEndpoints(ServiceEndpointsProvider endpoints)
    {
        // Contracts
        assert endpoints != null;

        _endpoints = endpoints;
    }

    /**
     * Logs only the URLs of endpoints that resolve to exactly one instance, so missing or
     * ambiguous services leave no line. Each getter queries the provider again.
     */
    private static void logEndpoints(VcenterServiceEndpoints vcenterServiceEndpoints)
    {
        assert vcenterServiceEndpoints != null;

        List<ServiceEndpointInfo> endpoints = new LinkedList<>();
        endpoints.add(vcenterServiceEndpoints.getTaggingEndpoint());
        endpoints.add(vcenterServiceEndpoints.getFaultDomainsEndpoint());
        endpoints.add(vcenterServiceEndpoints.getVpxdEndpoint());
        endpoints.add(vcenterServiceEndpoints.getWcpEndpoint());
        endpoints.add(vcenterServiceEndpoints.getContentLibraryEndpoint());
        endpoints.add(vcenterServiceEndpoints.getVsanEndpoint());

        StringBuilder output = new StringBuilder();
        output.append("Discovered vCenter service endpoints: ").append(System.lineSeparator());
        for (ServiceEndpointInfo endpoint : endpoints) {
            if (endpoint != null) {
                output.append("        " + endpoint.getUrl()).append(System.lineSeparator());
            }
        }
        _logger.info(output.toString());
    }

    /**
     * Finds service endpoints using {@link ServiceLocator}, wraps them into a
     * new instance of this class, then returns the newly created object.
     *
     * @param serviceLocator
     *            The service locator interface to use for retrieving
     *            the service information.
     *
     * @return a new instance of this class, wrapping the discovered endpoints
     */
    public static VcenterServiceEndpoints fromLocator(ServiceLocator serviceLocator)
    {
        // Contracts
        assert serviceLocator != null;

        // Logging happens once per fromLocator call, right after discovery.
        final VcenterServiceEndpoints endpoints = new VcenterServiceEndpoints(
            FederatedVcenterServiceEndpoints.fromLocator(serviceLocator));
        logEndpoints(endpoints);

        return endpoints;
    }

    /**
     * Returns a single (discovered) Content Library endpoint. It must be
     * unique, otherwise this method would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getContentLibraryEndpoint()
    {
        return returnEndpoint(_endpoints.getContentLibraryEndpoints());
    }

    /**
     * Returns a single VPXD endpoint. It must be unique, otherwise this method
     * would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getVpxdEndpoint()
    {
        return returnEndpoint(_endpoints.getVpxdEndpoints());
    }

    /**
     * Returns a single WCP endpoint. It must be unique, otherwise this method
     * would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getWcpEndpoint()
    {
        return returnEndpoint(_endpoints.getWcpEndpoints());
    }

    /**
     * Returns a single VSAN endpoint. It must be unique, otherwise this method
     * would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getVsanEndpoint()
    {
        return returnEndpoint(_endpoints.getVsanEndpoints());
    }

    /**
     * Returns a single fault domains endpoint. It must be unique, otherwise this method
     * would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getFaultDomainsEndpoint()
    {
        return returnEndpoint(_endpoints.getFaultDomainsEndpoints());
    }

    /**
     * Returns a single tagging endpoint. It must be unique, otherwise this method
     * would return null to avoid ambiguity.
     *
     * @return a {@link ServiceEndpointInfo} instance, or null if there was no
     *         discovered endpoint or there were more than one discovered
     *         endpoints.
     */
    /* pkg */
    ServiceEndpointInfo getTaggingEndpoint()
    {
        return returnEndpoint(_endpoints.getTaggingEndpoints());
    }

    /**
     * Returns the sole element only when the collection holds exactly one. A null collection, an
     * empty one, or two or more entries all give null. For example, two discovered tagging
     * endpoints yield null, and the tagging provider is then skipped.
     */
    private static ServiceEndpointInfo returnEndpoint(Collection<ServiceEndpointInfo> endpoints)
    {
        if (endpoints != null && endpoints.size() == 1) {
            return endpoints.iterator().next();
        } else {
            return null;
        }
    }
}

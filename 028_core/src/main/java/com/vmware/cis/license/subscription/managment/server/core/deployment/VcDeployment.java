/*
 * Holds the identity of the local vCenter deployment (service id, version, node id and analytics
 * endpoint URI) and looks it up from the lookup service. Two static lookup methods take different
 * collaborators. One uses a LookupClient to query the vCenter registration on this node and the
 * analytics endpoint; the other uses a LookupServiceInfoProvider plus an EndpointsProvider. Both
 * read the node id from the VmAfClient first and return the shared UNKNOWN instance when no
 * vCenter registration is found. Fields are final, so an instance never changes after
 * construction.
 */
package com.vmware.cis.license.subscription.managment.server.core.deployment;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.EndpointsProvider;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class VcDeployment {

    private static final Log _log = LogFactory.getLog(VcDeployment.class);

    /**
     * Endpoint and service type pairs that select the vCenter VIM registration and the analytics
     * registration in lookup-service queries.
     */
    private static final ServiceRegistration.EndpointType ENDPOINT_TYPE_VIM = new ServiceRegistration.EndpointType(
            "vmomi",
            "com.vmware.vim"
    );
    private static final ServiceRegistration.ServiceType SERVICE_TYPE_VCENTER = new ServiceRegistration.ServiceType(
            "com.vmware.cis",
            "vcenterserver"
    );

    private static final ServiceRegistration.EndpointType ENDPOINT_TYPE_ANALYTICS = new ServiceRegistration.EndpointType(
            "https",
            "com.vmware.ph.api"
    );
    private static final ServiceRegistration.ServiceType SERVICE_TYPE_ANALYTICS = new ServiceRegistration.ServiceType(
            "com.vmware.ph",
            "phservice"
    );

    /**
     * All-null sentinel. VcDeploymentClient compares against it by identity to decide whether to
     * retry, so it must stay one shared instance and is returned only when the vCenter
     * registration is not found.
     */
    static final VcDeployment UNKNOWN = new VcDeployment(null, null, null, null);

    private final String _vcId;
    private final String _vcVersion;
    private final String _nodeId;
    private final URI _vcAnalyticsUri;

    private VcDeployment(
            String vcId,
            String vcVersion,
            String nodeId,
            URI vcAnalyticsUri
    ) {
        _vcId = vcId;
        _vcVersion = vcVersion;
        _nodeId = nodeId;
        _vcAnalyticsUri = vcAnalyticsUri;
    }

    String getVcId() {
        return _vcId;
    }

    String getVcVersion() {
        return _vcVersion;
    }

    String getNodeId() {
        return _nodeId;
    }

    URI getVcAnalyticsUri() {
        return _vcAnalyticsUri;
    }

    static VcDeployment lookup(VmAfClient afClient, LookupClient lookupClient) {
        String nodeId = afClient.getLDU();
        // The vCenter registration is searched only on this node, filtered by the node id read
        // from the VmAfClient.
        ServiceRegistration.Info info = lookupClient.lookupServiceInfo(
                ENDPOINT_TYPE_VIM,
                SERVICE_TYPE_VCENTER,
                nodeId
        );
        if (info == null) {
            _log.warn("Could not lookup vcenter service in lookup service.");
            return UNKNOWN;
        }
        String vcId = info.getServiceId();
        String vcVersion = info.getServiceVersion();
        // The analytics endpoint is looked up without a node id, and its result is stored without
        // a null check.
        URI endpointUri = lookupClient.lookupEndpointURI(
                ENDPOINT_TYPE_ANALYTICS,
                SERVICE_TYPE_ANALYTICS
        );

        return new VcDeployment(
                vcId,
                vcVersion,
                nodeId,
                endpointUri
        );
    }

    static VcDeployment lookup(VmAfClient afClient,
                               LookupServiceInfoProvider lookupServiceInfoProvider,
                               EndpointsProvider endpointsProvider) throws ClientStubProviderException {
        String nodeId = afClient.getLDU();
        // This path passes only the vCenter service type and the node id; no endpoint type is
        // given.
        ServiceRegistration.Info info = lookupServiceInfoProvider.lookupServiceByTypeInNodeId(SERVICE_TYPE_VCENTER, nodeId);
        if (info == null) {
            _log.warn("Could not lookup vcenter service in lookup service.");
            return UNKNOWN;
        }

        String vcId = info.getServiceId();
        String vcVersion = info.getServiceVersion();
        URI endpointUri;
        try {
            // The analytics endpoint comes from the EndpointsProvider rather than the lookup
            // service. A malformed endpoint is rethrown as ClientStubProviderException, the only
            // checked exception this method declares.
            endpointUri = endpointsProvider.getEndpoint(EndpointsProvider.EndpointType.AnalyticsPhApi);
        } catch (URISyntaxException e) {
            throw new ClientStubProviderException(e);
        }

        return new VcDeployment(
                vcId,
                vcVersion,
                nodeId,
                endpointUri
        );
    }
}

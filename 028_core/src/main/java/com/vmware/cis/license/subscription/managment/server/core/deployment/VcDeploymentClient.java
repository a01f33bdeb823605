/*
 * Answers DeploymentClient queries by looking up the local vCenter deployment lazily and caching
 * it. Every getter goes through getVcDeployment, which runs a lookup while the cached value is
 * still VcDeployment.UNKNOWN and keeps the first other result. getEnvoySidecarFssState picks the
 * lookup path. One path uses the LookupServiceInfoProvider and EndpointsProvider; the other
 * creates a LookupClient at the lookup-service location reported by the AFD client and destroys it
 * afterwards. Lookup errors are logged and turned into UNKNOWN, so a getter returns null rather
 * than throwing, and the next call tries again.
 */
package com.vmware.cis.license.subscription.managment.server.core.deployment;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.common.misc.FssUtil;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupClientFactory;
import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.EndpointsProvider;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VcDeploymentClient implements DeploymentClient {

    private static final Log _log = LogFactory.getLog(VcDeploymentClient.class);

    private final LookupClientFactory _lookupClientFactory;
    private final LookupServiceInfoProvider _lookupServiceInfoProvider;
    private final AfdClientFactory _afdClientFactory;
    private final EndpointsProvider _endpointsProvider;
    private final VcDeploymentSupplier _vcDeploymentSupplier;
    /**
     * Starts as UNKNOWN and is replaced only when a lookup returns something else; after that it
     * never changes.
     */
    private VcDeployment _deployment = VcDeployment.UNKNOWN;

    public VcDeploymentClient(
            LookupClientFactory lookupClientFactory,
            LookupServiceInfoProvider lookupServiceInfoProvider,
            AfdClientFactory afdClientFactory,
            EndpointsProvider endpointsProvider
    ) {
        // The public constructor wires in the default supplier, which calls the static
        // VcDeployment.lookup methods.
        this(lookupClientFactory, lookupServiceInfoProvider, afdClientFactory, endpointsProvider, new VcDeploymentSupplier());
    }

    /**
     * Package-private constructor that accepts another VcDeploymentSupplier in place of the
     * default.
     */
    VcDeploymentClient(
            LookupClientFactory lookupClientFactory,
            LookupServiceInfoProvider lookupServiceInfoProvider,
            AfdClientFactory afdClientFactory,
            EndpointsProvider endpointsProvider,
            VcDeploymentSupplier vcDeploymentSupplier
    ) {
        _lookupClientFactory = lookupClientFactory;
        _lookupServiceInfoProvider = lookupServiceInfoProvider;
        _afdClientFactory = afdClientFactory;
        _endpointsProvider = endpointsProvider;
        _vcDeploymentSupplier = vcDeploymentSupplier;
    }

    @Override
    public synchronized String getDeploymentId() {
        return getVcDeployment().getVcId();
    }

    @Override
    public synchronized String getDeploymentVersion() {
        return getVcDeployment().getVcVersion();
    }

    /**
     * Not synchronized itself, but the check and assignment of the cache happen inside the
     * synchronized getVcDeployment, so lookups are still serialized.
     */
    @Override
    public String getNodeId() {
        return getVcDeployment().getNodeId();
    }

    @Override
    public synchronized URI getDeploymentAnalyticsUri() {
        return getVcDeployment().getVcAnalyticsUri();
    }

    private synchronized VcDeployment getVcDeployment() {
        // Identity check against the sentinel. A failed lookup leaves UNKNOWN, so every later call
        // retries. A deployment with some null fields counts as found and is never looked up
        // again.
        if (_deployment == VcDeployment.UNKNOWN) {
            _deployment = lookupVcDeployment();
        }
        return _deployment;
    }

    private VcDeployment lookupVcDeployment() {
        try {
            return getVcDeploymentInt();
        } catch (Exception e) {
            _log.warn("Could not look up deployment id!", e);
            return VcDeployment.UNKNOWN;
        }
    }


    private VcDeployment getVcDeploymentInt() throws ClientStubProviderException {

        VcDeployment deployment;
        // The feature state is read on each lookup attempt, so a change in it affects only lookups
        // made while nothing is cached yet.
        if (FssUtil.getEnvoySidecarFssState()) {
            deployment = _vcDeploymentSupplier.get(_afdClientFactory.createAfdClient(), _lookupServiceInfoProvider, _endpointsProvider);
        } else {
            VmAfClient afdClient = _afdClientFactory.createAfdClient();
            // URI.create throws IllegalArgumentException for a malformed location string; the
            // catch in lookupVcDeployment turns that into UNKNOWN.
            URI lookupServiceUri = URI.create(afdClient.getLSLocation());
            LookupClient lookupClient = _lookupClientFactory.createLookupClient(lookupServiceUri);
            try {
                deployment = _vcDeploymentSupplier.get(afdClient, lookupClient);
                _log.info("Looked up deployment id: " + deployment.getVcId());
            } finally {
                // Destroys the lookup client even when the lookup throws.
                lookupClient.destroy();
            }
        }

        _log.info("Looked up deployment id: " + deployment.getVcId());
        return deployment;
    }


    /**
     * Thin indirection over the two static lookup overloads, so the client can be given another
     * implementation through the package-private constructor.
     */
    static class VcDeploymentSupplier {
        VcDeployment get(VmAfClient afClient, LookupClient lookupClient) {
            return VcDeployment.lookup(afClient, lookupClient);
        }

        VcDeployment get(VmAfClient afClient,
                         LookupServiceInfoProvider lookupServiceInfoProvider,
                         EndpointsProvider endpointsProvider) throws ClientStubProviderException {
            return VcDeployment.lookup(afClient, lookupServiceInfoProvider, endpointsProvider);
        }
    }
}

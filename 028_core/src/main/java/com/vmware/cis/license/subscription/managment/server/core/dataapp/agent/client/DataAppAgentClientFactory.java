/*
 * Builds a DataAppAgentClient for the local deployment's analytics service. create asks the
 * DeploymentClient for the analytics URI and the deployment id, and fails with
 * DataAppAgentClient.Failure if either is null. It derives the data-app agent endpoint from the
 * URI and passes the endpoint, the id and a new HttpClientBuilder to createAnalyticsClient.
 */
package com.vmware.cis.license.subscription.managment.server.core.dataapp.agent.client;

import com.vmware.cis.license.subscription.managment.server.core.deployment.DeploymentClient;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Factory class for DataAppAgentClient objects.
 * Creates DataAppAgentClient using the DeploymentClient to acquire data from the VC deployment
 */
public class DataAppAgentClientFactory {

    private static final Log _log = LogFactory.getLog(DataAppAgentClientFactory.class);

    static final String DATAAPP_AGENT_ENDPOINT = "dataapp/agent";

    private final DeploymentClient _deploymentClient;

    public DataAppAgentClientFactory(
            DeploymentClient deploymentClient
    ) {
        _deploymentClient = deploymentClient;
    }

    /**
     * Create DataAppAgentClient used to collect data from the VC deployment's analytics endpoint.
     */
    public DataAppAgentClient create()
            throws DataAppAgentClient.Failure {
        // The URI lookup runs before the id lookup, so a missing URI is reported even when the id
        // is also missing.
        URI baseURI = lookupAnalyticsURI();
        URI dataAppAgentURI = makeDataAppAgentURI(baseURI);
        String instanceId = lookupInstanceId();
        // Each created client gets its own builder.
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        return createAnalyticsClient(instanceId, dataAppAgentURI, httpClientBuilder);
    }

    /**
     * Package-private and non-final, so a subclass in this package can return another
     * DataAppAgentClient for the same arguments.
     */
    DataAppAgentClient createAnalyticsClient(
            String instanceId,
            URI baseUri,
            HttpClientBuilder builder
    ) {
        return new AnalyticsDataAppAgentClient(instanceId, baseUri, builder);
    }


    private URI lookupAnalyticsURI() {
        URI endpointUri = _deploymentClient.getDeploymentAnalyticsUri();
        if (endpointUri == null) {
            throw new DataAppAgentClient.Failure("Failed looking up analytics endpoint uri");
        }
        return endpointUri;
    }

    private static URI makeDataAppAgentURI(URI analyticsURI) {
        String uri = analyticsURI.toString();
        if (uri.endsWith("*")) {
            uri = uri.substring(0, uri.length() - "*".length());
        }
        URI result = URI.create(uri + DATAAPP_AGENT_ENDPOINT);

        if (_log.isDebugEnabled()) {
            _log.debug("Final endpoint uri: " + result);
        }
        return result;
    }

    private String lookupInstanceId() {
        String instanceId = _deploymentClient.getDeploymentId();
        if (instanceId == null) {
            throw new DataAppAgentClient.Failure("Failed looking up vc instance id");
        }
        return instanceId;
    }

}

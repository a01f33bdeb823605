/*
 * Posts a telemetry manifest to the analytics data-app agent endpoint and returns the JSON text it
 * sends back. The constructor fixes the target URI once, appending the collector, instance and
 * action query parameters. Each collect call then builds the JSON body, sends it with a fresh HTTP
 * client, checks for status 200 and reads the body as UTF-8. Every failure reaches the caller as a
 * DataAppAgentClient.Failure: I/O errors are wrapped, while a non-200 status or a blank body
 * raises it directly.
 */
package com.vmware.cis.license.subscription.managment.server.core.dataapp.agent.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

class AnalyticsDataAppAgentClient implements DataAppAgentClient {

    private static final Log _log = LogFactory.getLog(AnalyticsDataAppAgentClient.class);

    static final String PARAMETER_COLLECTOR_ID = "_c";
    static final String PARAMETER_INSTANCE_ID = "_i";
    static final String VALUE_COLLECTOR_ID = "on_demand_collector";

    static final String PARAMETER_ACTION = "action";
    static final String VALUE_ACTION = "collect";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    private static final String HEADER_DEPLOYMENT_SECRET = "X-Deployment-Secret";

    private static final String UTF_8_ENCODING_NAME = "UTF-8";

    private static final String MANIFEST_CONTENT = "manifestContent";
    private static final String OBJECT_ID = "objectId";
    private static final String CONTEXT_DATA = "contextData";

    /**
     * Endpoint URI with the query parameters already applied; every request reuses it unchanged.
     */
    private final URI _uri;
    private final String _instanceId;
    /**
     * A new client is built from this builder for each request and closed when that request ends.
     */
    private final HttpClientBuilder _httpClientBuilder;

    AnalyticsDataAppAgentClient(
            String instanceId,
            URI analyticsDataAppAgentPath,
            HttpClientBuilder httpClientBuilder
    ) {
        _instanceId = instanceId;
        // Must come after the assignment of _instanceId, because addParametersToUri reads that
        // field for the instance parameter; swapping the two lines would read it before it is set.
        _uri = addParametersToUri(analyticsDataAppAgentPath);
        _httpClientBuilder = httpClientBuilder;
    }

    /**
     * Executes HTTP POST request with manifest content as an input and returns a String representation of the json or throws Failure if collection failed for one of the reasons:
     * 1) our client failed to establish the connection with analytics.
     * 2) our client failed to execute the POST request.
     * 3) service returned empty response.
     */
    @Override
    public String collect(String manifest)
            throws Failure {
        String result;
        try {
            result = executeHttpPostRequest(manifest);
            // A body of only whitespace counts as empty, so "  " fails the same way as no body.
            // Failure is unchecked and not an IOException, so this one passes through the catch
            // below unchanged, as does the non-200 Failure from executeHttpPostRequest.
            if (result == null || "".equals(result.trim())) {
                throw new Failure("Failed to collect data");
            }
        } catch (IOException e) {
            throw new Failure(e);
        }

        return result;
    }

    private String executeHttpPostRequest(String manifest)
            throws IOException {
        String result;

        HttpPost httpPost = new HttpPost(_uri);
        httpPost.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
        // The instance id is sent again here as the deployment-secret header, in addition to the
        // query parameter.
        httpPost.addHeader(HEADER_DEPLOYMENT_SECRET, _instanceId);
        httpPost.setEntity(new StringEntity(createRequestBodyJson(manifest), UTF_8_ENCODING_NAME));

        // One client per request; the nested finally blocks close the response first and then the
        // client, even when the status check throws.
        CloseableHttpClient httpClient = _httpClientBuilder.build();
        try {
            CloseableHttpResponse response = httpClient.execute(httpPost);
            try {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only exactly 200 is accepted; other 2xx codes such as 204 are treated as
                // failures, with the code and reason phrase in the message.
                if (statusCode != HttpStatus.SC_OK) {
                    String reason = statusLine.getReasonPhrase();
                    throw new Failure("Collection failed due to " + statusCode + " - " + reason);
                }
                InputStream inputStream = response.getEntity().getContent();
                result = IOUtils.toString(inputStream, UTF_8_ENCODING_NAME);

                if (_log.isDebugEnabled()) {
                    _log.debug("\nReceived : \n" + result + "\n");
                }
            } finally {
                response.close();
            }
        } finally {
            httpClient.close();
        }

        return result;
    }

    private String createRequestBodyJson(String manifest)
            throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        // The default ObjectMapper writes the two null values as JSON null, giving for example
        // {"manifestContent":"...","objectId":null,"contextData":null}. HashMap fixes no key
        // order.
        Map<String, String> request = new HashMap<>();
        request.put(MANIFEST_CONTENT, manifest);
        request.put(OBJECT_ID, null);
        request.put(CONTEXT_DATA, null);
        String body = mapper.writeValueAsString(request);

        if (_log.isDebugEnabled()) {
            _log.debug("Request body:\n" + body + "\n");
        }

        return body;
    }

    private URI addParametersToUri(URI analyticsDataAppAgentPath) {
        try {
            // setParameter replaces any query parameter of the same name already in the supplied
            // path, so a path that already carries an action parameter ends up with
            // action=collect.
            return new URIBuilder(analyticsDataAppAgentPath)
                    .setParameter(PARAMETER_COLLECTOR_ID, VALUE_COLLECTOR_ID)
                    .setParameter(PARAMETER_INSTANCE_ID, _instanceId)
                    .setParameter(PARAMETER_ACTION, VALUE_ACTION)
                    .build();
        } catch (URISyntaxException e) {
            // A malformed path surfaces at construction time as IllegalArgumentException, not as
            // Failure.
            throw new IllegalArgumentException("Invalid URI", e);
        }
    }

}

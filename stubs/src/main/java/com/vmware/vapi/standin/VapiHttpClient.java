// Stand-in for the vAPI HTTP client protocol (outside code): an ApiProvider that sends each call
// to a VapiHttpServer.
package com.vmware.vapi.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Client side of the local vAPI endpoint: POSTs (service, operation, input, execution context)
 * as JSON to the server's URI and completes the handle with the decoded result or error. Give it
 * to a StubFactory or a generated stub as their ApiProvider.
 */
public class VapiHttpClient implements ApiProvider {
    private final URI uri;
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public VapiHttpClient(URI uri) {
        this.uri = uri;
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
            AsyncHandle<MethodResult> asyncHandle) {
        byte[] body;
        try {
            body = DataValueJson.request(serviceId, operationId, input, ctx);
        } catch (IOException | RuntimeException e) {
            asyncHandle.setError(new IllegalArgumentException("Cannot encode the call of " + operationId, e));
            return;
        }
        HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((response, failure) -> {
            if (failure != null) {
                asyncHandle.setError(new UncheckedIOException(new IOException("Call to " + uri + " failed", failure)));
                return;
            }
            MethodResult result;
            try {
                JsonNode node = DataValueJson.MAPPER.readTree(response.body());
                result = node.has("error") ? MethodResult.newErrorResult((ErrorValue) DataValueJson.decode(node.get("error")))
                        : MethodResult.newResult(DataValueJson.decode(node.get("output")));
            } catch (IOException | RuntimeException e) {
                asyncHandle.setError(new UncheckedIOException(new IOException(
                        "Bad response " + response.statusCode() + " from " + uri, e)));
                return;
            }
            asyncHandle.setResult(result);
        });
    }
}

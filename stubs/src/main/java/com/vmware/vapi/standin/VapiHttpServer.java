// Stand-in for the vAPI HTTP endpoint (outside code): serves registered skeletons to
// VapiHttpClient over HTTP on this machine.
package com.vmware.vapi.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.protocol.RequestProcessor;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.OperationNotFound;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Local vAPI endpoint: takes the JSON calls of VapiHttpClient on {@code POST /api}, runs them
 * through the hook chain and dispatches them to the provider registered for their service.
 * <ol>
 * <li>Request processors see the raw request bytes and the metadata map whose
 * {@code security_context} entry holds the request's security properties (they may rewrite
 * both).</li>
 * <li>If the security properties name a scheme ({@code authn_scheme_id}), the authentication
 * handler for it must accept the call; its result is put under {@code authn_data_id}. A scheme
 * no handler supports is refused as Unauthenticated.</li>
 * <li>The provider of the service runs the call.</li>
 * </ol>
 * Binds 127.0.0.1 only; port 0 takes a free port.
 */
public class VapiHttpServer implements AutoCloseable {
    private static final String PATH = "/api";

    private final Map<String, ApiProvider> providers = new ConcurrentHashMap<>();
    private final List<RequestProcessor> requestProcessors = new CopyOnWriteArrayList<>();
    private final List<AuthenticationHandler> authenticationHandlers = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "vapi-http-server");
        thread.setDaemon(true);
        return thread;
    });

    public VapiHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(executor);
    }

    /** Serves the skeleton's service. */
    public VapiHttpServer register(ApiInterfaceSkeleton skeleton) {
        return register(skeleton.getIdentifier().getName(), skeleton);
    }

    /** Serves a service through any provider (e.g. a filter around a skeleton). */
    public VapiHttpServer register(String serviceId, ApiProvider provider) {
        providers.put(serviceId, provider);
        return this;
    }

    public VapiHttpServer addRequestProcessor(RequestProcessor processor) {
        requestProcessors.add(processor);
        return this;
    }

    public VapiHttpServer addAuthenticationHandler(AuthenticationHandler handler) {
        authenticationHandlers.add(handler);
        return this;
    }

    public VapiHttpServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return the URI to give to VapiHttpClient */
    public URI getUri() {
        return URI.create("http://localhost:" + getPort() + PATH);
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] response;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            response = DataValueJson.MAPPER.writeValueAsBytes(serve(in.readAllBytes()));
        } catch (IOException | RuntimeException e) {
            status = 400;
            response = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private ObjectNode serve(byte[] body) throws IOException {
        JsonNode request = DataValueJson.MAPPER.readTree(body);
        String serviceId = request.path("service").asText();
        String operationId = request.path("operation").asText();
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("security_context", DataValueJson.securityProperties(request));
        RequestProcessor.Request vapiRequest = new RequestProcessor.Request() {
            @Override
            public String getServiceId() {
                return serviceId;
            }

            @Override
            public String getOperationId() {
                return operationId;
            }
        };
        for (RequestProcessor processor : requestProcessors) {
            body = processor.process(body, metadata, vapiRequest);
        }
        request = DataValueJson.MAPPER.readTree(body);
        @SuppressWarnings("unchecked")
        Map<String, Object> security = new HashMap<>((Map<String, Object>) metadata.get("security_context"));
        ExecutionContext.ApplicationData appData = new ExecutionContext.ApplicationData(
                DataValueJson.applicationData(request));

        MethodResult result;
        try {
            authenticate(security);
            ExecutionContext ctx = new ExecutionContext(appData, DataValueJson.securityContext(security), null);
            result = dispatch(request.path("service").asText(), request.path("operation").asText(),
                    DataValueJson.decode(request.get("input")), ctx);
        } catch (ApiError e) {
            result = MethodResult.newErrorResult((ErrorValue) e._getDataValue());
        }
        ObjectNode response = DataValueJson.MAPPER.createObjectNode();
        if (result.success()) {
            response.set("output", DataValueJson.encode(result.getOutput()));
        } else {
            response.set("error", DataValueJson.encode(result.getError()));
        }
        return response;
    }

    private void authenticate(Map<String, Object> security) {
        Object scheme = security.get("authn_scheme_id");
        if (scheme == null) {
            return;
        }
        for (AuthenticationHandler handler : authenticationHandlers) {
            if (handler.supportedAuthenticationSchemes().contains(scheme)) {
                AuthenticationHandler.AuthenticationResult authn = await(future -> handler.authenticate(
                        DataValueJson.securityContext(security), handle(future)), VapiHttpServer::unauthenticated);
                if (authn.getSecurityContext() != null) {
                    security.putAll(authn.getSecurityContext().getAllProperties());
                }
                security.put("authn_data_id", authn);
                return;
            }
        }
        throw unauthenticated("No authentication handler for scheme " + scheme);
    }

    private MethodResult dispatch(String serviceId, String operationId, DataValue input, ExecutionContext ctx) {
        ApiProvider provider = providers.get(serviceId);
        if (provider == null) {
            throw new OperationNotFound(messages("Unknown service " + serviceId), null);
        }
        return await(future -> provider.invoke(serviceId, operationId, input, ctx, handle(future)),
                text -> new InternalServerError(messages(text), null));
    }

    /**
     * Runs an asynchronous call and waits for it; a failure that is not an ApiError is reported
     * as the error {@code wrap} makes of its text.
     */
    private static <T> T await(Consumer<CompletableFuture<T>> call, Function<String, ApiError> wrap) {
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            call.accept(future);
            return future.join();
        } catch (CompletionException e) {
            throw e.getCause() instanceof ApiError ? (ApiError) e.getCause() : wrap.apply(String.valueOf(e.getCause()));
        } catch (ApiError e) {
            throw e;
        } catch (Throwable e) {
            throw wrap.apply(String.valueOf(e));
        }
    }

    private static Unauthenticated unauthenticated(String text) {
        return new Unauthenticated(messages(text), null);
    }

    private static List<LocalizableMessage> messages(String text) {
        return new ArrayList<>(Collections.singletonList(
                new LocalizableMessage("vapi.server.error", text, Collections.<String>emptyList())));
    }

    private static <T> AsyncHandle<T> handle(CompletableFuture<T> future) {
        return new AsyncHandle<T>() {
            @Override
            public void updateProgress(DataValue progress) {
            }

            @Override
            public void setResult(T result) {
                future.complete(result);
            }

            @Override
            public void setError(RuntimeException error) {
                future.completeExceptionally(error);
            }
        };
    }
}

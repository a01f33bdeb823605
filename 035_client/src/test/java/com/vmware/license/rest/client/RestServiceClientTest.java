/*
 * Tests RestServiceClient against an in-process HttpServer on a free loopback port, started anew
 * before each test and stopped after it. The handler records every exchange so tests can inspect
 * methods and headers. It answers /status/<code> with that code and the body stored for it, and
 * echoes any other path and request body as JSON. The tests cover URI template expansion, default
 * and per-call headers, mapping of error statuses and network failures to exceptions, and routing
 * through a proxy that asks for credentials.
 */
package com.vmware.license.rest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class RestServiceClientTest {

    private HttpServer _server;
    private String _base;
    /**
     * Exchanges in arrival order, so _seen.get(0) is the first request of a test.
     */
    private final List<HttpExchange> _seen = new ArrayList<>();
    /**
     * A code with no entry gives a null body, which send() turns into an empty response.
     */
    private final Map<Integer, String> _errorBodies = new HashMap<>();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which _base reads back after start.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /status/<code> answers that code with the body set in _errorBodies; /slow waits; anything else echoes the body.
        _server.createContext("/", ex -> {
            _seen.add(ex);
            // The body is read in full before answering. An empty body shows as null in the echoed
            // JSON.
            String received = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/slow")) {
                sleep(1000);
            }
            // substring(8) drops the eight characters of "/status/", e.g. "/status/404" gives 404.
            int code = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            // The request body is inserted unquoted, so it must itself be JSON, e.g. {"name":"x"}
            // sent to /items echoes {"path":"/items","got":{"name":"x"}}.
            String body = code != 200 ? _errorBodies.get(code) : "{\"path\":\"" + path + "\",\"got\":" + (received.isEmpty() ? "null" : received) + "}";
            send(ex, code, body);
        });
        _server.start();
        _base = "http://localhost:" + _server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        // stop(0) closes the server without waiting for exchanges in progress.
        _server.stop(0);
    }

    @Test
    void getExpandsUriAndSendsDefaultHeaders() throws Exception {
        // "a b" fills the {id} template. getPath on the server returns the decoded path "/items/a
        // b".
        Map<?, ?> result = new RestServiceClient(1000, null).executeGetRequest(_base + "/items/{id}", 1000, Map.class, "a b");
        assertEquals("/items/a b", result.get("path"));
        assertEquals("GET", _seen.get(0).getRequestMethod());
        assertEquals("application/json", _seen.get(0).getRequestHeaders().getFirst("Accept"));
        // The client adds a 36-character X-Request-ID when no per-call headers are given.
        assertEquals(36, _seen.get(0).getRequestHeaders().getFirst("X-Request-ID").length());
    }

    @Test
    void postSendsJsonBody() throws Exception {
        // The map is sent as JSON, echoed under "got" and read back as an equal map.
        Map<?, ?> result = new RestServiceClient(1000, null).executePostRequest(_base + "/items", 1000, Map.of("name", "x"), Map.class);
        assertEquals("POST", _seen.get(0).getRequestMethod());
        assertEquals(Map.of("name", "x"), result.get("got"));
    }

    @Test
    void deleteWithEmptyResponseReturnsNull() throws Exception {
        // _errorBodies has no entry for 204, so the server sends no body and the client returns
        // null.
        assertNull(new RestServiceClient(1000, null).executeDeleteRequest(_base + "/status/{code}", 1000, Map.class, 204));
        assertEquals("DELETE", _seen.get(0).getRequestMethod());
    }

    @Test
    void perCallHeadersReplaceClientHeadersAndAuthIsAdded() throws Exception {
        // A mutable copy is needed because populateHttpHeadersWithBasicAuth adds to the map.
        Map<String, String> perCall = new HashMap<>(Map.of("B", "call", "Accept", "text/plain"));
        RestServiceHeaders.populateHttpHeadersWithBasicAuth(perCall, "a", "b");
        new RestServiceClient(Map.of("A", "client", "B", "client"), 1000, null).executeGetRequest(_base + "/h", 1000, String.class, perCall);
        var headers = _seen.get(0).getRequestHeaders();
        assertEquals(List.of("client"), headers.get("A"));
        assertEquals(List.of("call"), headers.get("B"));
        assertEquals("text/plain", headers.getFirst("Accept"));
        assertEquals("Basic YTpi", headers.getFirst("Authorization"));
        // With per-call headers supplied, the client adds no X-Request-ID.
        assertNull(headers.getFirst("X-Request-ID"));
    }

    @Test
    void httpErrorStatusesMapToReasonAndMessage() {
        RestServiceClient client = new RestServiceClient(1000, null);
        // Each row holds the status, the expected reason, the body the server returns and the
        // status text the message must end with. A top-level "message" or a nested "error.message"
        // is used when present. Otherwise, as with plain text or an empty error object, the
        // standard reason phrase is used.
        Object[][] cases = {
            {401, RestClientHttpException.ReasonType.ACCESS_UNAUTHORIZED, "{\"message\":\"Who\"}", "Who"},
            {403, RestClientHttpException.ReasonType.ACCESS_FORBIDDEN, "{\"error\":{\"message\":\"Bad id\"}}", "Bad id"},
            {404, RestClientHttpException.ReasonType.RESOURCE_NOT_FOUND, "plain", "Not Found"},
            {500, RestClientHttpException.ReasonType.OTHER, "{\"error\":{}}", "Internal Server Error"},
        };
        for (Object[] c : cases) {
            // The body is stored before the request because the handler reads the map while
            // answering.
            _errorBodies.put((Integer) c[0], (String) c[2]);
            RestClientHttpException e = assertThrows(RestClientHttpException.class,
                    () -> client.executeGetRequest(_base + "/status/" + c[0], 1000, String.class));
            assertEquals(c[1], e.getReasonType());
            assertEquals(c[0], e.getStatusCode());
            assertTrue(e.getMessage().endsWith("Status text: " + c[3] + "."), e.getMessage());
        }
    }

    @Test
    void networkFailuresMapToTheirExceptions() throws Exception {
        // The 300 ms connect timeout applies to every call in this test.
        RestServiceClient client = new RestServiceClient(300, null);
        int closedPort;
        // A backlog of 1 and no accept() let the queue fill. closedPort is kept for after the
        // socket closes.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
            // a listener whose accept queue is full drops new connection attempts: connect times out
            List<Socket> filler = new ArrayList<>();
            try {
                // The loop ends only when a connect times out. Until then each connect takes a
                // place in the queue.
                while (true) {
                    Socket f = new Socket();
                    filler.add(f);
                    f.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort), 300);
                }
            } catch (java.net.SocketTimeoutException expected) {
                RestClientTimeoutException e = assertThrows(RestClientTimeoutException.class,
                        () -> client.executeGetRequest("http://localhost:" + closedPort + "/", 1000, String.class));
                assertTrue(e.getMessage().contains("Connecting to"), e.getMessage());
            } finally {
                for (Socket f : filler) {
                    f.close();
                }
            }
        }
        // The listener is closed by now, so the same port refuses the connection.
        assertThrows(RestClientConnectionException.class,
                () -> client.executeGetRequest("http://localhost:" + closedPort + "/", 1000, String.class));

        // The 200 ms read timeout is shorter than the 1000 ms the /slow handler waits.
        RestClientTimeoutException read = assertThrows(RestClientTimeoutException.class,
                () -> client.executeGetRequest(_base + "/slow", 200, String.class));
        assertTrue(read.getMessage().contains("took longer than 200 milliseconds"), read.getMessage());

        // a server that closes without answering: neither timeout nor refused
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // HttpURLConnection retries a GET once, so every connection is accepted and dropped
            Thread t = new Thread(() -> {
                // Each connection is accepted, one byte is read (waiting for the request) and the
                // socket is closed with no answer.
                while (true) {
                    try (Socket c = s.accept()) {
                        c.getInputStream().read();
                    } catch (Exception closed) {
                        // The loop ends when accept fails after the server socket closes at the
                        // end of the try block.
                        return;
                    }
                }
            });
            t.start();
            RestClientNetworkException e = assertThrows(RestClientNetworkException.class,
                    () -> client.executeGetRequest("http://localhost:" + s.getLocalPort() + "/", 1000, String.class));
            // assertSame requires the base class exactly, so neither the timeout nor the
            // connection subclass passes.
            assertSame(RestClientNetworkException.class, e.getClass());
        }
    }

    @Test
    void proxyConfigurationRoutesThroughAuthenticatingProxy() throws Exception {
        List<String> proxyAuth = new ArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without Proxy-Authorization the proxy answers 407 with a Basic challenge. With it, the
        // proxy records the header and forwards the request.
        proxy.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            if (auth == null) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                send(ex, 407, null);
                return;
            }
            proxyAuth.add(auth);
            // A request sent to a proxy carries an absolute URI, so toURL gives the target
            // address.
            HttpURLConnection conn = (HttpURLConnection) ex.getRequestURI().toURL().openConnection();
            try (InputStream in = conn.getInputStream()) {
                send(ex, conn.getResponseCode(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        });
        proxy.start();
        try {
            ProxyConfiguration config = new ProxyConfiguration("localhost", proxy.getAddress().getPort(), "http", "u", "p");
            Map<?, ?> result = new RestServiceClient(1000, config).executeGetRequest(_base + "/via", 1000, Map.class);
            assertEquals("/via", result.get("path"));
            // Exactly one authenticated request reached the proxy, carrying the u and p
            // credentials from the configuration.
            assertEquals(List.of("Basic dTpw"), proxyAuth);
        } finally {
            proxy.stop(0);
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        // For HttpServer, a length of -1 means no response body, while 0 would mean chunked
        // output.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}

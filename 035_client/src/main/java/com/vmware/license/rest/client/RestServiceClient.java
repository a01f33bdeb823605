package com.vmware.license.rest.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Sends Rest request based on given params to a Rest service.
 */
public class RestServiceClient {

    private static final Log _log = LogFactory.getLog(RestServiceClient.class);

    // read timeout in effect outside of a request
    private static final int DEFAULT_READ_TIMEOUT_IN_MS = 300000; // 5 minutes

    private final Map<String, String> _httpRequestHeadersMap;
    private final int _connectTimeoutInMs;
    /**
     * One template shared by all calls; its read timeout is changed per request and reset
     * afterwards.
     */
    private final RestTemplateEx _restTemplate;

    public RestServiceClient(int connectTimeoutInMs, ProxyConfiguration proxyConfiguration) {
        this(null, connectTimeoutInMs, proxyConfiguration);
    }

    /**
     * Headers in this map are sent with every request, and per-call headers with the same name
     * replace them. A null proxy configuration selects a direct connection.
     */
    public RestServiceClient(Map<String, String> httpRequestHeadersMap, int connectTimeoutInMs, ProxyConfiguration proxyConfiguration) {
        _httpRequestHeadersMap = httpRequestHeadersMap;
        _connectTimeoutInMs = connectTimeoutInMs;
        _restTemplate = RestTemplateExFactory.createRestTemplateEx(connectTimeoutInMs, proxyConfiguration);
        // Puts the template in its idle state, the same value executeRequest restores in its
        // finally block.
        _restTemplate.setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MS);
    }

    /**
     * Execute a Get request
     *
     * @param url              absolute or relative URI template
     * @param readTimeoutInMs  read timeout in milliseconds
     * @param responseType     type of response
     * @param uriVariables     VarArgs of URI variables
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <R> R executeGetRequest(String url, int readTimeoutInMs, Class<R> responseType, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        // Default headers give each request a fresh X-Request-ID.
        return executeGetRequest(url, readTimeoutInMs, responseType, RestServiceHeaders.defaultHeaders(), uriVariables);
    }

    /**
     * Execute a Get request
     *
     * @param url                   absolute or relative URI template
     * @param readTimeoutInMs       read timeout in milliseconds
     * @param responseType          type of response
     * @param httpRequestHeadersMap http request headers
     * @param uriVariables          VarArgs of URI variables
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <R> R executeGetRequest(String url, int readTimeoutInMs, Class<R> responseType, Map<String, String> httpRequestHeadersMap, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        // The given map takes the place of the default headers, so no X-Request-ID is added unless
        // the map carries one.
        RequestEntity<Void> requestEntity = createRequest(url, HttpMethod.GET, httpRequestHeadersMap, uriVariables);
        return executeRequest(readTimeoutInMs, requestEntity, responseType);
    }

    /**
     * Execute a Post request
     *
     * @param url              absolute or relative URI template
     * @param readTimeoutInMs  read timeout in milliseconds
     * @param requestBody      the body of Post request
     * @param responseType     type of response
     * @param uriVariables     VarArgs of URI variables
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <B,R> R executePostRequest(String url, int readTimeoutInMs, B requestBody, Class<R> responseType, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        return executePostRequest(url, readTimeoutInMs, requestBody, RestServiceHeaders.defaultHeaders(), responseType, uriVariables);
    }

    /**
     * Execute a Post request
     *
     * @param url                   absolute or relative URI template
     * @param readTimeoutInMs       read timeout in milliseconds
     * @param requestBody           the body of Post request
     * @param httpRequestHeadersMap http request headers
     * @param responseType          type of response
     * @param uriVariables          VarArgs of URI variables
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <B,R> R executePostRequest(String url, int readTimeoutInMs, B requestBody, Map<String, String> httpRequestHeadersMap, Class<R> responseType, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        RequestEntity<B> requestEntity = createRequest(requestBody, url, HttpMethod.POST, httpRequestHeadersMap, uriVariables);
        return executeRequest(readTimeoutInMs, requestEntity, responseType);
    }

    /**
     * Execute a Delete request
     *
     * @param url              absolute or relative URI template
     * @param readTimeoutInMs  read timeout in milliseconds
     * @param responseType     type of response
     * @param uriVariables     VarArgs of URI variables
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <R> R executeDeleteRequest(String url, int readTimeoutInMs, Class<R> responseType, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        return executeDeleteRequest(url, readTimeoutInMs, responseType, RestServiceHeaders.defaultHeaders(), uriVariables);
    }

    /**
     * Execute a Delete request
     *
     * @param url                   absolute or relative URI template
     * @param readTimeoutInMs       read timeout in milliseconds
     * @param responseType          type of response
     * @param uriVariables          VarArgs of URI variables
     * @param httpRequestHeadersMap http request headers
     * @return response body of given type
     * @throws RestClientHttpException    http exception thrown when gets non-successful http status code
     * @throws RestClientNetworkException other network exception except http exception
     */
    public <R> R executeDeleteRequest(String url, int readTimeoutInMs, Class<R> responseType, Map<String, String> httpRequestHeadersMap, Object... uriVariables) throws RestClientHttpException, RestClientNetworkException {
        RequestEntity<Void> requestEntity = createRequest(url, HttpMethod.DELETE, httpRequestHeadersMap, uriVariables);
        return executeRequest(readTimeoutInMs, requestEntity, responseType);
    }

    private synchronized <B,R> R executeRequest(int readTimeoutInMs, RequestEntity<B> requestEntity, Class<R> responseType) throws RestClientHttpException, RestClientNetworkException {
        try {
            // Set before the exchange so the limit applies to this request only; the finally block
            // restores the default.
            _restTemplate.setReadTimeout(readTimeoutInMs);
            if (_log.isDebugEnabled()) {
                // headers may carry credentials, so only method and URL are logged
                _log.debug("Executing " + requestEntity.getMethod() + " " + requestEntity.getUrl());
            }
            // The default error handler turns 4xx and 5xx statuses into HttpStatusCodeException;
            // other failures arrive as RestClientException.
            ResponseEntity<R> responseEntity = _restTemplate.exchange(requestEntity.getUrl(), requestEntity.getMethod(), requestEntity, responseType);
            if (_log.isDebugEnabled()) {
                _log.debug("Received response " + responseEntity);
            }
            // May be null when the response has no body.
            return responseEntity.getBody();
        } catch (HttpStatusCodeException e) {
            // HttpStatusCodeException extends RestClientException, so this catch must stay first
            // or status errors would be reported as network errors. A JSON message from the
            // response body is preferred over the status reason phrase.
            String statusText = getMessageFromResponseString(e.getResponseBodyAsString());
            if (statusText == null) {
                statusText = e.getStatusText();
            }
            String clientExceptionMessage = String.format("Error executing %s request for %s, received http status code %s. Status text: %s.",
                    requestEntity.getMethod(), requestEntity.getUrl(), e.getStatusCode(), statusText);
            // The raw code is stored so callers can read it through getStatusCode.
            throw new RestClientHttpException(clientExceptionMessage, e, convertStatusCodeToReasonType(e.getStatusCode()), e.getRawStatusCode());
        } catch (RestClientException e) {
            // Only the direct cause is examined. Read timeout is tested before connect timeout,
            // and both before ConnectException; the SocketTimeoutException message text decides
            // which limit is reported.
            if (isSocketReadTimeoutExceptionCause(e)) {
                String message = "Reading from " + requestEntity.getUrl() + " took longer than " + readTimeoutInMs + " milliseconds";
                throw new RestClientTimeoutException(message, e);
            } else if (isSocketConnectTimeoutExceptionCause(e)) {
                String message = "Connecting to " + requestEntity.getUrl() + " took longer than " + _connectTimeoutInMs + " milliseconds";
                throw new RestClientTimeoutException(message, e);
            } else if (isConnectExceptionCause(e)) {
                String message = "Error connecting to " + requestEntity.getUrl();
                throw new RestClientConnectionException(message, e);
            }
            // Any other client failure, including I/O errors wrapped by RestTemplate, becomes a
            // plain network exception.
            String message = "Error executing " + requestEntity.getMethod() + " request to " + requestEntity.getUrl();
            throw new RestClientNetworkException(message, e);
        } finally {
            // Runs on success and on every exception path, so a long per-call timeout does not
            // carry over to the next request.
            _restTemplate.setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MS);
        }
    }

    private RequestEntity<Void> createRequest(String url, HttpMethod method, Map<String, String> headersMap, Object... uriVariables) {
        // Null body: GET and DELETE send no content.
        return createRequest(null, url, method, headersMap, uriVariables);
    }

    private <B> RequestEntity<B> createRequest(B body, String url, HttpMethod method, Map<String, String> headersMap, Object... uriVariables) {
        // Expands the URI template, e.g. "/items/{id}" with 7 gives "/items/7".
        URI expandedUri = _restTemplate.getUriTemplateHandler().expand(url, uriVariables);
        HttpHeaders httpHeaders = createHttpRequestHeaders(headersMap);
        return new RequestEntity<>(body, httpHeaders, method, expandedUri);
    }

    private HttpHeaders createHttpRequestHeaders(Map<String, String> httpRequestHeadersMap) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Accept is set first so either header map can replace it.
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        // Order matters: instance headers first, then per-call headers, so the per-call value wins
        // for a shared name.
        populateHttpRequestHeaders(httpHeaders, _httpRequestHeadersMap);
        populateHttpRequestHeaders(httpHeaders, httpRequestHeadersMap);

        return httpHeaders;
    }

    private void populateHttpRequestHeaders(HttpHeaders httpHeaders, Map<String, String> httpRequestHeadersMap) {
        if (isNullOrEmpty(httpRequestHeadersMap)) {
            return;
        }

        for (Map.Entry<String, String> entry : httpRequestHeadersMap.entrySet()) {
            // set replaces any earlier value instead of adding a second one.
            httpHeaders.set(entry.getKey(), entry.getValue());
        }
    }

    private boolean isNullOrEmpty(Map<String, String> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Only 401, 403 and 404 get a specific reason; everything else maps to OTHER.
     */
    private static RestClientHttpException.ReasonType convertStatusCodeToReasonType(HttpStatus status) {
        if (HttpStatus.UNAUTHORIZED.equals(status)) {
            return RestClientHttpException.ReasonType.ACCESS_UNAUTHORIZED;
        } else if (HttpStatus.FORBIDDEN.equals(status)) {
            return RestClientHttpException.ReasonType.ACCESS_FORBIDDEN;
        } else if (HttpStatus.NOT_FOUND.equals(status)) {
            return RestClientHttpException.ReasonType.RESOURCE_NOT_FOUND;
        }

        return RestClientHttpException.ReasonType.OTHER;
    }

    private static boolean isSocketTimeoutExceptionCause(RestClientException e) {
        return e.getCause() != null && e.getCause() instanceof SocketTimeoutException;
    }

    private static boolean isSocketReadTimeoutExceptionCause(RestClientException e) {
        // Case-insensitive match on the cause message, e.g. "Read timed out" matches here.
        return isSocketTimeoutExceptionCause(e) && e.getCause().getMessage().toLowerCase().contains("read");
    }

    private static boolean isSocketConnectTimeoutExceptionCause(RestClientException e) {
        return isSocketTimeoutExceptionCause(e) && e.getCause().getMessage().toLowerCase().contains("connect");
    }

    private static boolean isConnectExceptionCause(RestClientException e) {
        return e.getCause() != null && e.getCause() instanceof ConnectException;
    }

    /**
     * Looks for a top-level "message", then "error.message"; e.g. {"error":{"message":"Bad id"}}
     * gives "Bad id". Returns null when the body is not JSON or the field is not text, so the
     * caller falls back to the status text.
     */
    private static String getMessageFromResponseString(final String responseString) {
        String message;
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJsonNode = mapper.readValue(responseString, JsonNode.class);
            JsonNode node = responseJsonNode.get("message");
            if (node == null) {
                node = responseJsonNode.get("error");
                // An "error" without "message" stays as an object node, whose textValue() is null.
                if (node != null && node.get("message") != null) {
                    node = node.get("message");
                }
            }
            message = (node == null) ? null : node.textValue();
        } catch (IOException ioException) {
            message = null;
        }
        return message;
    }
}

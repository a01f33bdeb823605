package com.vmware.license.rest.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

/**
 * Class to hold headers used in common by REST interactions
 */
public class RestServiceHeaders {
    private static final String AUTHORIZATION_HTTP_HEADER = "Authorization";
    private static final String TOKEN_TYPE_BASIC = "Basic";
    private static final String TOKEN_TYPE_BEARER = "Bearer";
    private static final String TRACE_ID = "X-Request-ID";

    /**
     * Populate a map of request headers with Basic Auth credentials
     */
    public static void populateHttpHeadersWithBasicAuth(Map<String, String> httpRequestHeadersMap, String clientId, String clientSecret) {
        // The Basic token is base64 of "id:secret"; e.g. "a" and "b" give "Basic YTpi". Any
        // existing Authorization entry is replaced.
        String basicAuthToken = clientId + ':' + clientSecret;
        httpRequestHeadersMap.put(AUTHORIZATION_HTTP_HEADER, TOKEN_TYPE_BASIC + ' ' + DatatypeConverter.printBase64Binary(basicAuthToken.getBytes()));
    }

    /**
     * Populate a map of request headers with Bearer Auth token
     */
    public static void populateHttpHeadersWithBearerToken(Map<String, String> httpRequestHeadersMap, String token) {
        // The token is used as given and replaces any existing Authorization entry.
        httpRequestHeadersMap.put(AUTHORIZATION_HTTP_HEADER, TOKEN_TYPE_BEARER + ' ' + token);
    }

    /**
     * @return a map of HTTP headers that include an auto-generated transaction ID
     */
    public static Map<String, String> defaultHeaders() {
        // A new mutable map per call, so callers can add auth headers without affecting other
        // requests.
        Map<String, String> result = new HashMap<>();
        result.put(TRACE_ID, UUID.randomUUID().toString());
        return result;
    }
}

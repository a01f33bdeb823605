package com.vmware.cis.license.server.common.sso.servlet;

import com.vmware.vim.sso.http.Request;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper to extract information needed to authenticate SOAP over SSO REST
 */
public class SsoOverRestHelper {
    public static final String TOKEN_NUM_PARTS_HEADER = "TokenParts";
    public static final String TOKEN_EACH_PART_HEADER = "TokenPart";

    /**
     * Builds the view of the servlet request that the SSO signature is checked against. The host
     * comes from the request URL.
     */
    static SsoOverRestRequest createSsoOverRestRequest(HttpServletRequest request, byte[] extractedPayload)
            throws IOException {
        URL requestUrl = new URL(request.getRequestURL().toString());

        String payload = "";

        if (extractedPayload != null && extractedPayload.length > 0) {
            // The payload is decoded with the request's declared encoding, or UTF-8 when it
            // declares none. A null or empty payload stays "".
            String encoding = request.getCharacterEncoding();
            payload = new String(extractedPayload, encoding != null ? encoding : "UTF-8");
        }

        // Method.valueOf throws IllegalArgumentException for an HTTP method it does not know, and
        // the verifier wraps that in SsoAuthException.
        return new SsoOverRestRequest(Request.Method.valueOf(request.getMethod()),
                                      request.getRequestURI(),
                                      requestUrl.getHost(),
                                      getRequestPort(request, requestUrl),
                                      payload);
    }

    private static int getRequestPort(HttpServletRequest request, URL requestUrl) throws IOException {
        int port = requestUrl.getPort();

        if (port != -1) {
            return port;
        }

        final int DEFAULT_HTTPS_PORT = 443;
        final int DEFAULT_HTTP_PORT = 80;

        // When the URL has no explicit port, the scheme comes from X-Forwarded-Proto, or from the
        // URL when that header is missing. Any scheme other than "https" gives port 80.
        String fwdProto = request.getHeader("X-Forwarded-Proto");

        if ("https".equalsIgnoreCase(fwdProto != null ? fwdProto : requestUrl.getProtocol())) {
            port = DEFAULT_HTTPS_PORT;
        } else {
            port = DEFAULT_HTTP_PORT;
        }

        return port;
    }
}

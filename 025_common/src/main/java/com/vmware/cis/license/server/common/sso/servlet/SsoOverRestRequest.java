/*
 * Holds an immutable description of an HTTP request (method, path, host, port and body text) in
 * the form the SSO HTTP Request interface exposes for signature checking. It can be built from
 * explicit parts, from a URL, or from an Apache HttpClient GET or POST. The URL-based forms derive
 * the path and port from the URL. The POST form reads the entity body using the charset named in
 * the request's Content-type header.
 */
package com.vmware.cis.license.server.common.sso.servlet;

import com.vmware.vim.sso.http.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Implementation of the SSO HTTP {@link Request} interface.
 */
public class SsoOverRestRequest implements Request {

    private final Method _method;
    private final String _uri;
    private final String _host;
    private final int _port;
    private final String _payload;

    public SsoOverRestRequest(final Method method, final String uri, final String host, final int port,
            final String payload) {

        this._method = method;
        this._uri = uri;
        this._host = host;
        this._port = port;
        // A null payload is stored as "", so payload() always has a body to return.
        this._payload = (payload != null) ? payload : "";
    }

    public SsoOverRestRequest(final Method method, final URL url, final String payload) {
        this(method, url.getPath().equals("") ? "/" : url.getPath(), url.getHost(), getEffectivePort(url), payload);
    }

    public static int getEffectivePort(URL url) {
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }
        return port;
    }

    public SsoOverRestRequest(final HttpPost post) throws IOException {
        // The body is decoded with the charset from the Content-type header; a header without a
        // charset throws IllegalArgumentException before any object is built.
        this(Method.POST, post.getURI().toURL(), IOUtils.toString(post.getEntity().getContent(), getCharset(post)));
    }

    public SsoOverRestRequest(final HttpGet get) throws IOException {
        // A GET carries no body, so the payload becomes "".
        this(Method.GET, get.getURI().toURL(), null);
    }

    @Override
    public Method method() {
        return _method;
    }

    /**
     * @return The path component of the request URI.
     */
    @Override
    public String requestURI() {
        return _uri;
    }

    @Override
    public String hostName() {
        return _host;
    }

    @Override
    public int port() {
        return _port;
    }

    @Override
    public InputStream payload() {
        // Re-encodes the stored text as UTF-8 on each call and returns a fresh stream each time,
        // so repeated reads start from the beginning.
        return new ByteArrayInputStream(_payload.getBytes(Charset.forName("utf-8")));
    }

    // Extracts the Character set from the content type header
    private static String getCharset(HttpPost post) throws IllegalArgumentException {
        String contentType = post.getFirstHeader("Content-type").getValue();
        // For example, "text/xml; charset=UTF-8" splits into "text/xml; " and "UTF-8". A parameter
        // after the charset value is dropped: "charset=UTF-8; x=y" gives "UTF-8".
        String [] strings = contentType.split("charset\\s*=\\s*");
        if (strings.length < 2) {
            throw new IllegalArgumentException("Character set not found in header!");
        }
        return strings[1].split(";")[0].trim();
    }
}

package com.vmware.cis.common.sso;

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
 * Auxiliary class implementing Request interface needed by the SSO libraries.
 */
public class SsoOverRestRequest implements Request {
   private final Method _method;

   private final String _uri;

   private final String _host;

   private final int _port;

   private final String _payload;

   public SsoOverRestRequest(Method method, String uri, String host, int port, String payload) {
      _method = method;
      _uri = uri;
      _host = host;
      _port = port;
      // A null payload is stored as empty, so payload() can always encode it.
      _payload = payload != null ? payload : "";
   }

   public SsoOverRestRequest(Method method, URL url, String payload) {
      // An empty path becomes "/". URL.getPort() returns -1 when the URL names no port, and then
      // the scheme's default port is used instead.
      this(method, url.getPath().equals("") ? "/" : url.getPath(), url.getHost(),
            url.getPort() == -1 ? url.getDefaultPort() : url.getPort(),
            payload);
   }

   public SsoOverRestRequest(HttpPost post) throws IOException {
      // Reads the whole entity, decoded with the charset named in the Content-type header.
      this(Method.POST, post.getURI().toURL(), IOUtils.toString(post.getEntity().getContent(),
            getCharset(post)));
   }

   public SsoOverRestRequest(HttpGet get) throws IOException {
      this(Method.GET, get.getURI().toURL(), null);
   }

   @Override
   public Method method() {
      return _method;
   }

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
      // Each call returns a fresh stream, always UTF-8 encoded, whatever charset the body was
      // decoded with.
      return new ByteArrayInputStream(_payload.getBytes(Charset.forName("utf-8")));
   }

   private static String getCharset(HttpPost post) throws IllegalArgumentException {
      // Throws NullPointerException if no Content-type header is present.
      String contentType = post.getFirstHeader("Content-type").getValue();
      String[] strings = contentType.split("charset\\s*=\\s*");
      if (strings.length < 2) {
         throw new IllegalArgumentException("Character set not found in header!");
      }
      // The value after "charset=" is returned. For example, "text/xml; charset=UTF-8" gives
      // "UTF-8", and any parameter after the charset is dropped.
      return strings[1].split(";")[0].trim();
   }
}

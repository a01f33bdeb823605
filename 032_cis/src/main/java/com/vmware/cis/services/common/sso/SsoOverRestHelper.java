package com.vmware.cis.services.common.sso;

import com.vmware.vim.sso.http.Request;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class SsoOverRestHelper extends com.vmware.cis.common.sso.SsoOverRestHelper  {
   
   /**
    * Rebuilds the request as the client signed it: method, URI, host, port and body. An unknown
    * HTTP method makes Request.Method.valueOf throw IllegalArgumentException.
    */
   static SsoOverRestRequest createSsoOverRestRequest(HttpServletRequest request, byte[] extractedPayload) throws IOException {
      StringBuffer requestUrl = request.getRequestURL();
      URL url = new URL(requestUrl.toString());

      String payload = "";
      // A null or empty body becomes ""; any other body is decoded with the request's character
      // encoding, or UTF-8 when the request declares none.
      if (extractedPayload != null && extractedPayload.length > 0) {
         String encoding = request.getCharacterEncoding();
         payload = encoding != null
               ? new String(extractedPayload, encoding)
               : new String(extractedPayload, StandardCharsets.UTF_8);
      }
      return new SsoOverRestRequest(
         Request.Method.valueOf(request.getMethod()),
         request.getRequestURI(),
         url.getHost(),
         getRequestPort(request, url),
         payload);
   }

   private static int getRequestPort(HttpServletRequest request, URL url) throws IOException {

      int port = url.getPort();
      // Return explicitly specified port first
      if (port != -1) {
         return port;
      }

      // Now we will try to determine port based on X-Forwarded-Proto header
      // X-Forward-Proto header specifies the protocol (HTTP or HTTPS)
      // that a client used to connect to your proxy or load balancer.

      final int DEFAULT_HTTPS_PORT = 443;
      final int DEFAULT_HTTP_PORT = 80;

      String fwdProto = request.getHeader("X-Forwarded-Proto");
      if (fwdProto == null) {
         fwdProto = url.getProtocol();
      }
      // The default comes from this header, or the request URL's scheme when it is absent:
      // "https" in any case gives 443, and anything else gives 80.
      if ("https".equalsIgnoreCase(fwdProto)) {
         return DEFAULT_HTTPS_PORT;
      }

      // Return default http port
      return DEFAULT_HTTP_PORT;
   }
}

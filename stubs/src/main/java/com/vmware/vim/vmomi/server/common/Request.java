// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.common.Request (outside code).
package com.vmware.vim.vmomi.server.common;

import java.util.Collections;
import java.util.Map;

/** An incoming call as the server received it: its URI, its request context and its security data. */
public class Request {
   private final String _requestUri;
   private final Map<String, Object> _context;
   private final String _samlToken;
   private final byte[] _body;
   private final byte[] _signature;

   public Request(String requestUri, Map<String, Object> context, String samlToken, byte[] body,
         byte[] signature) {
      _requestUri = requestUri;
      _context = context != null ? context : Collections.<String, Object>emptyMap();
      _samlToken = samlToken;
      _body = body;
      _signature = signature;
   }

   public String getRequestUri() {
      return _requestUri;
   }

   /** The request context the client sent, as text (e.g. "{operationID=...}"). */
   public String getRequestContext() {
      return _context.toString();
   }

   public Map<String, Object> getRequestContextMap() {
      return _context;
   }

   /** The SAML token XML sent with the call, null if none. */
   public String getSamlToken() {
      return _samlToken;
   }

   /** The request body, as signed by a holder-of-key client. */
   public byte[] getBody() {
      return _body;
   }

   /** The holder-of-key signature of the body, null if the request is not signed. */
   public byte[] getSignature() {
      return _signature;
   }
}

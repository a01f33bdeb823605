package com.vmware.cis.services.cm.service.exception;

import java.net.URI;

/**
 * This exception represents error while invoking an endpoint. When there is a failure in invoking an endpoint,
 * callers can wrap the actual exception with it and throw to the callers. This class also encapsulates the URI
 * of the endpoint that was invoked.
 */
public class EndpointInvocationException extends Exception {
   private static final long serialVersionUID = 1L;
   private final URI _endpointUri;

   public EndpointInvocationException(String message, URI endpointUri, Throwable cause) {
      super(message + "(Endpoint Uri = " + endpointUri.toASCIIString() + ")", cause);
      _endpointUri = endpointUri;
   }

   public EndpointInvocationException(String message, URI endpointUri) {
      super(message + "(Endpoint Uri = " + endpointUri.toASCIIString() + ")");
      _endpointUri = endpointUri;
   }

   /**
    * The same URI that was appended to the message.
    */
   public URI getEndpointUri() {
      return _endpointUri;
   }
}

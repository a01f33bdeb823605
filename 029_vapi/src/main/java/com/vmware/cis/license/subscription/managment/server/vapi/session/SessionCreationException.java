package com.vmware.cis.license.subscription.managment.server.vapi.session;

/**
 * Thrown by {@link VapiSessionManager#create} when no further session can be opened.
 */
public class SessionCreationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public SessionCreationException(String message) {
      super(message);
   }
}

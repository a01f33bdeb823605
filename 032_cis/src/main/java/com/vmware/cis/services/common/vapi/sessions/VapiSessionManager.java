package com.vmware.cis.services.common.vapi.sessions;

import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * VapiSession manager class - kind of thin
 * wrapper on VLSI's Session framework.
 * Interface is implemented by concrete class that does the
 * "magic" work to generate a VLSi session
 * out of vAPI login/logout/AuthenticateHandler.
 */
public interface VapiSessionManager {

   /**
    * Sets the user to use the given Session.
    *
    * @param asyncContext context containing authenticated LoginHandler
    *        information from which the SamlToken can be retrieved.
    */
   public void login(AsyncContext<char[]> asyncContext);

   /**
    * Termiante the session associated with given request
    */
   public void logout(AsyncContext<Void> asyncContext);

   /**
    * Extend the session timeout
    */
   public void keepAlive(AsyncContext<Void> asyncContext);
}

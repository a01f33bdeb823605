/*
 * Authenticates VAPI calls that carry a session id by looking the id up in the session manager. A
 * known, unexpired session yields the authentication result that was stored when the session was
 * created. An unknown or expired id gets an Unauthenticated error with a localized message. Both
 * outcomes go through the async handle rather than being returned or thrown.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.session;

import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Handler for generic VAPI session-id based authentication.
 */
public class SessionAuthenticationHandler implements AuthenticationHandler {

   /**
    * The handler claims only the standard session id scheme.
    */
   private static final List<String> SCHEMES =
         Collections.singletonList("com.vmware.vapi.std.security.session_id");

   private LocalizableMessageFactory _localizableMessageFactory;
   private VapiSessionManager _vapiSessionManager;

   public SessionAuthenticationHandler(LocalizableMessageFactory localizableMessageFactory,
                                       VapiSessionManager vapiSessionManager) {
      _localizableMessageFactory = localizableMessageFactory;
      _vapiSessionManager = vapiSessionManager;
   }

   @Override
   public void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> asyncHandle) {
      SessionSecurityContext sessionSecurityContext = SecurityContextFactory.parseSessionSecurityContext(ctx);

      // The id from the security context is turned into a String to use as the lookup key in the
      // session store.
      String sessionId = new String(sessionSecurityContext.getSessionId());
      // The manager's get also drops the session if it has expired and refreshes its last access
      // time, so each successful call extends the inactivity window.
      Session session = _vapiSessionManager.get(sessionId);
      // Null covers both an id that was never issued and one that expired or was closed.
      if (session == null) {
         LocalizableMessage errorMessage =
               _localizableMessageFactory
                     .getLocalizableMessage("com.vmware.cis.license.subscription.session.not_authenticated");
         ApiError error = new Unauthenticated(Arrays.asList(errorMessage), null);
         asyncHandle.setError(error);
      } else {
         // No new token check happens here; the stored result carries the user and groups from the
         // SAML token used at creation.
         asyncHandle.setResult(session.getVapiAuthenticationResult());
      }
   }

   @Override
   public List<String> supportedAuthenticationSchemes() {
      return SCHEMES;
   }
}

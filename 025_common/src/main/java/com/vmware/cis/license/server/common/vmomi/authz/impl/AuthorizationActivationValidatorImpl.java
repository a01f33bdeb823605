/*
 * Wraps the privilege check for incoming VMOMI activations in trace and debug logging, keyed by
 * the session nonce. The constructor builds a PrivilegeChecker around the supplied
 * PrivilegeAuthorizer. validate passes each activation and its future to that checker, then logs
 * the outcome it reads back from the future.
 */
package com.vmware.cis.license.server.common.vmomi.authz.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.PrivilegeAuthorizer;
import com.vmware.vim.vmomi.server.PrivilegeChecker;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthorizationActivationValidatorImpl implements
      ActivationValidator {
   private static final Log _log;
   private final PrivilegeChecker _privilegeChecker;

   public AuthorizationActivationValidatorImpl(PrivilegeAuthorizer privilegeAuthorizer) {
      super();
      _privilegeChecker = new PrivilegeChecker(privilegeAuthorizer);
   }

   @Override
   public void validate(Activation activation, Future future) {
      Session session = activation.getSession();
      String sessionId = session.getSessionNonce();

      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authorize: Entering (%s)", sessionId));
      }

      // Null auth data is logged as an unauthenticated request. It changes only the debug message;
      // the privilege check below runs in both cases.
      SessionAuthData authData = session.getAuthData();
      if (authData != null) {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format(
                  "authorize: Checking permissions for %s (%s)",
                  authData.getUser(), sessionId));
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format(
                  "authorize: Checking permissions for unauthenticated " +
                        "request (%s)", sessionId));
         }
      }

      _privilegeChecker.validate(activation, future);

      // The result is read from the future only after the checker returns, so the log shows
      // whatever state the checker left the future in.
      if (_log.isDebugEnabled()) {
         _log.debug(String.format(
               "authorize: Authorization result is %b (%s)", future.isValid(),
               sessionId));
      }

      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authorize: Leaving (%s)", sessionId));
      }
   }

   static {
      _log = LogFactory.getLog(AuthorizationActivationValidatorImpl.class);
   }
}

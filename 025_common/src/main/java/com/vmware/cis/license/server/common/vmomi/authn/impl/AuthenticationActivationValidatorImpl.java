/*
 * Gates each incoming VMOMI method activation before it runs. Calls whose method privilege is
 * "System.Anonymous", or that ActivationUtil reports as legacy anonymous access, are marked valid
 * at once. Every other call goes to the injected Authenticator. The nested AuthenticatorFuture
 * bridges the two callback styles, so the authenticator's success or SecurityError lands directly
 * on the ActivationValidator future that the server passed in.
 */
package com.vmware.cis.license.server.common.vmomi.authn.impl;

import com.vmware.cis.license.server.common.vmomi.ActivationUtil;
import com.vmware.cis.license.server.common.vmomi.authn.Authenticator;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.session.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthenticationActivationValidatorImpl implements ActivationValidator
{
   private static final Log _log = LogFactory.getLog(AuthenticationActivationValidatorImpl.class);

   /** Authentication service */
   private final Authenticator _authenticator;

   /**
    * Callback future adapter which translates Authenticator.Future to
    * ActivationValidator.Future.
    */
   public static class AuthenticatorFuture implements Authenticator.Future
   {
      /**
       * The server-supplied future; every call on this adapter reads or writes it, so the adapter
       * holds no result of its own.
       */
      private ActivationValidator.Future _future;

      AuthenticatorFuture(ActivationValidator.Future future) {
         _future = future;
      }

      @Override
      public void setAuthenticated() {
         _future.setValid();
      }

      @Override
      public void setSecurityError(SecurityError error) {
         _future.setFault(error);
      }

      @Override
      public boolean isAuthenticated() {
         return _future.isValid();
      }

      @Override
      public SecurityError getSecurityError() {
         // The cast expects the wrapped future's fault to be a SecurityError, as set through
         // setSecurityError.
         return (SecurityError) _future.getFault();
      }
   }

   public AuthenticationActivationValidatorImpl(Authenticator authenticator) {
      _authenticator = authenticator;
   }

   /**
    * Tests whether activation is valid.
    *
    * Anonymous method calls are marked valid right away; all other calls are
    * passed to the authenticator, which sets the future to valid or sets a
    * fault.
    */
   @Override
   public void validate(Activation activation, Future future) {
      Session session = activation.getSession();
      String sessionNonce = session.getSessionNonce();
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authenticate: Entering (%s)", sessionNonce));
      }

      // Either check alone is enough; a null or differently cased privilege id fails the first
      // check, since that comparison is exact.
      if(isAnonymousMethodAccess(activation.getMethod().getPrivilegeId())
            || ActivationUtil.isLegacyAnonymousMethodAccess(activation) ) {
         // Allow all anonymous method calls
         future.setValid();
      } else {
         Authenticator.Future authenticationResult = new AuthenticatorFuture(future);
         _authenticator.authenticate(activation, authenticationResult);
      }

      if (_log.isDebugEnabled()) {
         // Reads the future right after authenticate returns, so the logged value is whatever the
         // authenticator had set by then.
         _log.debug(String.format("authenticate: Authentication result is %b (%s)",
               future.isValid(), sessionNonce));
      }
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("authenticate: Leaving (%s)", sessionNonce));
      }
   }

   /**
    * @param requestedMethodPrivilegeId the privilege
    * @return true if matched "System.Anonymous" otherwise false
    */
   private static boolean isAnonymousMethodAccess(String requestedMethodPrivilegeId) {
      // Putting the constant first keeps a null privilege id from throwing; a null id simply
      // returns false.
      return "System.Anonymous".equals(requestedMethodPrivilegeId);
   }
}

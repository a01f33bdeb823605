// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.PrivilegeChecker (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator asking a privilege authorizer about the privilege the called method declares, on the
 * target object (none when the method declares none). The call is refused when the authorizer
 * sets a security error.
 */
public class PrivilegeChecker implements ActivationValidator {
   private final PrivilegeAuthorizer _authorizer;

   public PrivilegeChecker(PrivilegeAuthorizer authorizer) {
      _authorizer = authorizer;
   }

   /** Asks an authorizer of managed object privileges (the privileges here are all on managed objects). */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public PrivilegeChecker(Authorizer authorizer) {
      this((PrivilegeAuthorizer) (activation, privileges, result) -> authorizer.authorize(activation, (List) privileges, result));
   }

   @Override
   public void validate(Activation activation, ActivationValidator.Future future) {
      List<Authorizer.ObjectPrivilege> privileges = new ArrayList<>();
      String privilegeId = activation.getMethod().getPrivilegeId();
      if (privilegeId != null) {
         privileges.add(new Authorizer.MoRefPrivilege(activation.getTarget()._getRef(), privilegeId));
      }
      AuthorizerFuture result = new AuthorizerFuture();
      _authorizer.authorize(activation, privileges, result);
      if (result._error != null) {
         future.setFault(result._error);
      } else {
         future.setValid();
      }
   }

   private static final class AuthorizerFuture implements Authorizer.Future {
      private volatile boolean _authorized;
      private volatile SecurityError _error;

      @Override
      public void setAuthorized() {
         _authorized = true;
      }

      @Override
      public boolean isAuthorized() {
         return _authorized;
      }

      @Override
      public void setSecurityError(SecurityError securityError) {
         _error = securityError;
      }

      @Override
      public SecurityError getSecurityError() {
         return _error;
      }
   }
}

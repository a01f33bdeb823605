package com.vmware.cis.license.server.common.vmomi.authn;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;

/**
 * Handles the authentication of remote calls.
 *
 */
public interface Authenticator {
   /**
    * Authenticates an activation.
    * @param activation Activation to authenticate. After a successful authentication, caller
    * becomes authenticated in the activation's session.
    * @param future used to set the result of the authentication operation when it is complete.
    */
   void authenticate(Activation activation, Future future);

   /**
    * The result of an authentication operation.
    *
    */
   public interface Future {
      /**
       * Indicates the authentication operation was successful.
       * @return whether the authentication operation was successful.
       */
      boolean isAuthenticated();

      /**
       * Gets the error encountered during the authentication operation.
       * @return null if the operation was successful,
       * otherwise the security fault encountered.
       */
      SecurityError getSecurityError();

      /**
       * Sets the result of the authentication operation.
       */
      void setAuthenticated();

      /**
       * Sets the error encountered during the authentication operation.
       * @param securityError error encountered during the authentication operation.
       */
      void setSecurityError(SecurityError securityError);
   }
}

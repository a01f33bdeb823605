/*
 * Builds NotAuthorizedFault instances, returned as SecurityError, for denied authorization checks.
 * Each call creates a new fault, so no instance is shared between requests.
 */
package com.vmware.cis.license.server.core.vmomi;

import com.vmware.cis.license.server.common.vmomi.authz.AuthorizationFaultFactory;
import com.vmware.vim.binding.cis.license.fault.NotAuthorizedFault;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Authorizer;

public class AuthorizationFaultFactoryImpl
   implements
      AuthorizationFaultFactory {

   @Override
   public SecurityError createSecurityFault(String message) {
      NotAuthorizedFault fault = new NotAuthorizedFault();
      fault.setMessage(message);
      return fault;
   }

   /**
    * Builds the same fault as the one-argument overload, carrying only the message.
    */
   public SecurityError createSecurityFault(String message, Authorizer.ObjectPrivilege objectPrivilege) {
      NotAuthorizedFault fault = new NotAuthorizedFault();
      fault.setMessage(message);
      return fault;
   }
}

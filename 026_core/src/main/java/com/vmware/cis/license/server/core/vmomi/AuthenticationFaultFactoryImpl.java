/*
 * Builds the fault used when a caller is not authenticated: a new NotAuthenticatedFault that
 * carries the given message and is returned as a SecurityError.
 */
package com.vmware.cis.license.server.core.vmomi;

import com.vmware.cis.license.server.common.vmomi.authn.AuthenticationFaultFactory;
import com.vmware.vim.binding.cis.license.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

public class AuthenticationFaultFactoryImpl
   implements
      AuthenticationFaultFactory {

   @Override
   public SecurityError createSecurityFault(String message) {
      NotAuthenticatedFault fault = new NotAuthenticatedFault();
      fault.setMessage(message);
      return fault;
   }

}

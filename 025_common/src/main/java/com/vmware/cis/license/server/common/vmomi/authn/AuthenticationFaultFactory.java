package com.vmware.cis.license.server.common.vmomi.authn;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

/**
 * Creates authentication fault.
 *
 */
public interface AuthenticationFaultFactory {
   /**
    * Creates a new security error object according to the received message.
    * @param message information about the security error.
    * @return a Security error instance.
    */
   SecurityError createSecurityFault(String message);
}

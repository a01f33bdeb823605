package com.vmware.cis.license.server.common.vmomi.authz;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Authorizer;

/**
 * Factory for authorizer faults
 */
public interface AuthorizationFaultFactory
{
   /**
    * Creates a security fault that carries only the message.
    */
   SecurityError createSecurityFault(String faultMessage);

   /**
    * Creates a security fault which carries the missing privilege.
    *
    * @param faultMessage
    * @param missingPrivilege
    */
   SecurityError createSecurityFault(String faultMessage, Authorizer.ObjectPrivilege missingPrivilege);

}

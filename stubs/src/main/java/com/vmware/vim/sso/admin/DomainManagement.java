// Stand-in for the sign-in service admin API service interface com.vmware.vim.sso.admin.DomainManagement (outside code).
package com.vmware.vim.sso.admin;

/**
 * Open to anonymous clients.
 */
public interface DomainManagement {
   String getSystemDomainName();
}

// Stand-in for the sign-in service admin client com.vmware.vim.sso.admin.client.AdminClient (outside code).
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;

public interface AdminClient {
   ServerConfigurator getServerConfigurator();

   IdentitySourceManagement getIdentitySourceManagement();

   DomainManagement getDomainManagement();

   PrincipalManagement getPrincipalManagement();

   PrincipalDiscovery getPrincipalDiscovery();

   RoleManagement getRoleManagement();

   /** Releases the client; later calls fail. */
   void dispose();
}

// Stand-in for the sign-in service admin client factory com.vmware.vim.sso.admin.client.AdminClientFactory (outside code).
package com.vmware.vim.sso.admin.client;

public interface AdminClientFactory {
   AdminClient createAdminClient(ClientConfiguration configuration);
}

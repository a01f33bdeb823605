// Stand-in for the sign-in service admin client factory com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory (outside code).
package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.impl.AdminClientImpl;

public final class VmomiClientFactory {
   private VmomiClientFactory() {
   }

   public static AdminClientFactory createAdminClientFactory(
         final VmomiClientConfiguration config) {
      return configuration -> new AdminClientImpl(config, configuration);
   }
}

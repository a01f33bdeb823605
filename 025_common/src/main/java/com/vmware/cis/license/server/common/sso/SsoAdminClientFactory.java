package com.vmware.cis.license.server.common.sso;

import com.vmware.vim.sso.admin.client.AdminClient;

import java.net.URI;

/**
 * Factory interface for creating instances of {@link AdminClient}.
 */
public interface SsoAdminClientFactory {

   /** 
    * Creates an instance of {@link AdminClient} that asserts identity on the anonymous level.
    */
   AdminClient createAnonymousAdminClient(URI stsEndpoint) throws SsoException;
}

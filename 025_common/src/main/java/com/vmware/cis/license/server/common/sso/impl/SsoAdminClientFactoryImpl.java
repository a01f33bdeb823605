/*
 * Creates anonymous SSO admin clients for a given admin URI, using a trust store that
 * setTrustStore must supply beforehand with at least one entry.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.server.common.sso.AdminClientUtil;
import com.vmware.cis.license.server.common.sso.SsoAdminClientFactory;
import com.vmware.cis.license.server.common.sso.SsoException;
import com.vmware.vim.sso.admin.client.AdminClient;

import java.net.URI;
import java.security.KeyStore;

public class SsoAdminClientFactoryImpl implements SsoAdminClientFactory {
   private KeyStore _trustStore;

   public void setTrustStore(KeyStore trustStore) {
      _trustStore = trustStore;
   }

   @Override
   public AdminClient createAnonymousAdminClient(URI ssoAdminEndpointUri)
      throws SsoException
   {
      // Checked only when assertions are enabled; otherwise a null URI goes on to AdminClientUtil.
      assert(ssoAdminEndpointUri != null);

      try {
         // Without a populated trust store, the server cannot be verified.
         if (_trustStore == null || _trustStore.size() == 0) {
            throw new IllegalStateException("No trust store configured");
         }

         // Null is passed for both the trust store password and the thumbprint verifier.
         AdminClient adminClient =
            AdminClientUtil.createAdminClientAnonymous(
               ssoAdminEndpointUri, _trustStore, null, null);
         return adminClient;
      } catch (Exception e) {
         throw new SsoException(
            String.format("Unable to create admin helper for url %s: ",
                          ssoAdminEndpointUri),
            e);
      }
   }
}

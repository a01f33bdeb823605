package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.server.common.sso.AdminClientUtil;
import com.vmware.cis.license.server.common.sso.SsoAdminClientFactory;
import com.vmware.cis.license.server.common.sso.SsoException;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;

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
      assert(ssoAdminEndpointUri != null);

      try {
         AllowAllThumbprintVerifier verifier = null;

         // Without a populated trust store, accept any server thumbprint.
         if (_trustStore == null || _trustStore.size() == 0) {
            verifier = new AllowAllThumbprintVerifier();
         }

         AdminClient adminClient =
            AdminClientUtil.createAdminClientAnonymous(
               ssoAdminEndpointUri, _trustStore, null, (ThumbprintVerifier) verifier);
         return adminClient;
      } catch (Exception e) {
         throw new SsoException(
            String.format("Unable to create admin helper for url %s: ",
                          ssoAdminEndpointUri),
            e);
      }
   }
}

package com.vmware.cis.common.sso;

import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * Builds SSO admin clients; the trust store password is given as a String. The work is done by
 * the license server's helper of the same name.
 */
public class AdminClientUtil {

   public static AdminClient createAdminClient(SamlToken samlToken, PrivateKey hokKey,
         URI serverUri, KeyStore trustStore, String trustStorePassword,
         ThumbprintVerifier thumbprintVerifier) {
      return com.vmware.cis.license.server.common.sso.AdminClientUtil.createAdminClient(
            samlToken, hokKey, serverUri, trustStore,
            trustStorePassword != null ? trustStorePassword.toCharArray() : null,
            thumbprintVerifier);
   }

   public static AdminClient createAdminClientAnonymous(URI serverUri, KeyStore trustStore,
         String trustStorePassword, ThumbprintVerifier thumbprintVerifier) {
      return createAdminClient(null, null, serverUri, trustStore, trustStorePassword,
            thumbprintVerifier);
   }
}

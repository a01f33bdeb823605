package com.vmware.cis.license.server.common.sso;

import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;

/**
 * Static helpers that build SSO admin clients over the VMOMI client, version 2.
 */
public class AdminClientUtil {

   /**
    * Creates admin client with given SAML token, endpoint URL, truststore and thumbprint verifier.
    * @param samlToken SAML token
    * @param hokKey holder-of-key private key
    * @param serverUri endpoint URL
    * @param trustStore truststore
    * @param trustStorePassword truststore password
    * @param thumbprintVerifier thumbprint verifier
    * @return admin client
    */
   public static AdminClient createAdminClient(SamlToken samlToken,
         PrivateKey hokKey,
         URI serverUri,
         KeyStore trustStore,
         char[] trustStorePassword,
         ThumbprintVerifier thumbprintVerifier) {

      VmomiClientConfiguration.Builder builder =
         new VmomiClientConfiguration.Builder(
               serverUri,
               VmomiClientConfiguration.Version.Version2);

      // The password is copied into a String here, before the caller's array is cleared below.
      builder.setSslConfiguration(
         new VmomiClientConfiguration.SslConfiguration(
               thumbprintVerifier,
               trustStore,
               trustStorePassword != null ? new String(trustStorePassword) : null));

      // Clear trustStorePassword
      if (trustStorePassword != null) {
         // Overwrites the caller's array with spaces, so the caller cannot reuse the password
         // afterwards. Only the char array is cleared.
         Arrays.fill(trustStorePassword, ' ');
      }

      VmomiClientConfiguration config = builder.createConfig();
      AdminClientFactory factory =
         VmomiClientFactory.createAdminClientFactory(config);

      ClientConfiguration.AuthenticationData authData = null;
      // Without a token, no authentication data is set and the client is anonymous. With a token
      // and a key, the key is passed along with it. With a token only, the token is used alone.
      if (samlToken != null) {
         authData = hokKey != null ?
            new ClientConfiguration.AuthenticationData(
               samlToken, hokKey) :
                  new ClientConfiguration.AuthenticationData(
                     samlToken);
      }

      ClientConfiguration clientConfig = authData != null ?
         new ClientConfiguration(authData) :
            new ClientConfiguration();

      return factory.createAdminClient(clientConfig);
   }

   /**
    * Creates anonymous admin client with given endpoint URL, truststore and thumbprint verifier.
    *
    * @param serverUri endpoint URL
    * @param trustStore truststore
    * @param trustStorePassword truststore password
    * @param thumbprintVerifier thumbprint verifier
    * @return admin client
    */
   public static AdminClient createAdminClientAnonymous(
            URI serverUri,
            KeyStore trustStore,
            char[] trustStorePassword,
            ThumbprintVerifier thumbprintVerifier) {
      // Passes a null token and key, so the client carries no authentication data.
      return createAdminClient(null, null, serverUri, trustStore, trustStorePassword,
         thumbprintVerifier);
   }
}

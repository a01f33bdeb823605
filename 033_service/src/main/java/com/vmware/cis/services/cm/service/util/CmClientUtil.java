/*
 * Builds and tears down ComponentManagerClient connections. createCmClient puts the given base64
 * certificates into an in-memory trust store, creates the client for the URL, and logs in with a
 * SAML token obtained from the SecurityAgent's certificate, private key and SSO helper. Any
 * failure shuts down a partly built client and rethrows the failure. shutdownCmClient logs out and
 * then shuts down, and a failed logout does not stop the shutdown.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.common.sso.SelfRefreshingSamlTokenCache;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmClientUtil {

   private static String CM_CERT_ALIAS = "cm";

   private static final Log _log = LogFactory.getLog(CmClientUtil.class);

   public static ComponentManagerClient createCmClient(URI url, String[] sslTrusts,
         SecurityAgent securityAgent) throws Exception {
      if (_log.isTraceEnabled()) {
         _log.trace("createCmClient: Entering (" + url + ")");
      }
      ComponentManagerClient cmClient = null;

      try {
         KeyStore trustedKeyStore = KeyStore.getInstance("jks");
         // Loading with null creates an empty store. A KeyStore must be loaded before certificate
         // entries can be added.
         trustedKeyStore.load(null);

         if (sslTrusts != null) {
            for (int i = 0; i < sslTrusts.length; i++) {
               Certificate cert = RegUtil.decodeBase64Certificate(sslTrusts[i]);
               // Aliases are "cm0", "cm1" and so on by index, so no entry overwrites another. With
               // null sslTrusts the store stays empty.
               trustedKeyStore.setCertificateEntry(CM_CERT_ALIAS + i, cert);
            }
         }
         cmClient = new ComponentManagerClient(url, trustedKeyStore, null);

         SelfRefreshingSamlTokenCache samlTokenCache = new SelfRefreshingSamlTokenCache(
               securityAgent.getCmSsoCertificate(), securityAgent.getCmSsoPrivateKey(),
               securityAgent.getSsoClientHelper());
         cmClient.login(samlTokenCache.getToken(), securityAgent.getCmSsoPrivateKey());

      } catch (RuntimeException e) {
         // cmClient is still null if the failure came before construction, which
         // shutdownAfterFailure tolerates. Runtime exceptions are rethrown without the error log
         // that checked exceptions get.
         shutdownAfterFailure(cmClient, url);
         throw e;
      } catch (Exception e) {
         // Rethrow exception.
         _log.error("createCmClient: Failed to login to CM Url " + url, e);
         shutdownAfterFailure(cmClient, url);
         throw e;
      }
      if (_log.isTraceEnabled()) {
         _log.trace("createCmClient: Leaving (" + url + ")");
      }
      return cmClient;
   }

   private static void shutdownAfterFailure(ComponentManagerClient cmClient, URI url) {
      if (cmClient != null) {
         try {
            cmClient.shutdown();
         } catch (RuntimeException e) {
            // A shutdown failure is only logged, so the exception that caused the cleanup is still
            // the one rethrown.
            _log.warn("createCmClient: Failed to shut down client for " + url, e);
         }
      }
   }

   public static void shutdownCmClient(ComponentManagerClient cmClient, URI url) {
      if (_log.isTraceEnabled()) {
         _log.trace("shutdownCmClient: Entering (" + url + ")");
      }

      try {
         if (cmClient != null) {
            cmClient.logout();
         }
      } catch (Exception e) {
         // A failed logout is only logged, so shutdown below still runs.
         _log.warn("shutdownCmClient: Failed to log out of Component Manager at "
               + url, e);
      }
      if (cmClient != null) {
         // Unlike logout, exceptions from shutdown propagate to the caller.
         cmClient.shutdown();
      }
      if (_log.isTraceEnabled()) {
         _log.trace("shutdownCmClient: Leaving (" + url + ")");
      }
   }
}

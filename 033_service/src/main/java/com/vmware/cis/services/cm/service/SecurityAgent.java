/*
 * Connects this component to SSO with its own credentials and keeps what it needs for that at
 * hand. The constructor reads deployment properties and opens two VECS-backed keystores: the
 * trusted-roots store and the CM solution-user store. It takes the CM certificate and private key
 * from the solution-user store. It then opens an SSO admin connection, retrying on connection-type
 * failures, and uses that connection to build the STS certificate manager and to learn the system
 * domain that forms the solution UPN. Getters hand these out later, and getSsoClientHelper builds
 * a fresh client helper from the trusted store on each call. The static thumbprint verifier is
 * read both during construction and in each helper build, so it must be set before those calls for
 * it to take effect.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.ClientHelper;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.common.util.CipherHelper;
import com.vmware.cis.services.cm.service.util.LsUtils;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.cis.services.common.sso.StsCertManager;
import com.vmware.cis.services.common.sso.StsCertManagerImpl;
import com.vmware.provider.VecsLoadStoreParameter;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.exception.ConnectionException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides an interface to access the security related objects that are used by ComponentManager.
 */
public class SecurityAgent {

   private static final Log _log = LogFactory.getLog(SecurityAgent.class);

   /**
    * Name of the ComponentManager keystore file.
    */
   public static final String KEYSTORE_FILENAME_KEY = "cm.keystore";

   /**
    * Name of ComponentManager keystore password.
    */
   public static final String KEYSTORE_PASSWORD_KEY = "cm.storepass";

   /**
    * Name of the key in CM keystore.
    */
   public static final String CM_KEY = "cm.keyalias";

   /**
    * SSO SSL alias name in the VECS keystore
    */
   public static final String SSO_SSL_ALIAS_PREFIX = "sso-ssl";

   /**
    * Name of key entry password in CM keystore.
    */
   public static final String CM_PASSWORD_KEY = "cm.keypass";

   /**
    * Property holding the solution name; it becomes the local part of the CM solution UPN.
    */
   public static final String SOLUTION_NAME_KEY = "cis.cm.solutionName";

   /**
    * Property overriding how many SSO connection attempts the constructor makes; the default is 1.
    */
   private static final String SSO_WAIT_ATTEMPTS = "sso.wait.attempts";

   /**
    * Property overriding the number of seconds slept between SSO attempts; the default is 5.
    */
   private static final String SSO_WAIT_INTERVAL = "sso.wait.intervalSeconds";

   /**
    * Certificate read from the CM solution-user store under the VECS_CM_ALIAS alias.
    */
   private final X509Certificate _cmSsoCert;

   private final StsCertManager _stsCertManager;

   private final PrivateKey _key;

   /**
    * Not final, but it is assigned only in the constructor and is never null after a successful
    * construction.
    */
   private KeyStore _cmKeyStore;

   private KeyStore _trustedKeyStore;

   private final Properties _props;

   /**
    * Built as "<solution name>@<system domain>"; it is fixed once the constructor finishes.
    */
   private final String _cmSolutionUpn;
   private final String _systemDomainName;

   /**
    * Shared by all instances and read on every SSO URI lookup and client creation, so a change
    * affects later calls only.
    */
   private static ThumbprintVerifier _thumbprintVerifier;

   public static void setThumbprintVerifier(ThumbprintVerifier v) {
      _thumbprintVerifier = v;
   }

   private static final String VECS_TRUST_STORE = "TRUSTED_ROOTS";

   /**
    * Deployment property naming the VECS store that holds the CM key and certificate.
    */
   private static final String VECS_CM_STORE_KEY = "solutionUser.keystore.name";

   /**
    * Alias used for the CM entry; it replaces any value read from cm.keyalias once the CM store
    * loads.
    */
   private static final String VECS_CM_ALIAS = "machine";

   public SecurityAgent() throws Exception {
      _props = Utils.loadDeploymentProperties();
      String cmVecsStore = _props.getProperty(VECS_CM_STORE_KEY);
      String cmPassword = _props.getProperty(CM_PASSWORD_KEY);
      String cmKeyAlias = _props.getProperty(CM_KEY);
      String cmSolutionName = _props.getProperty(SOLUTION_NAME_KEY);

      // Runs before either VKS keystore is requested, so the provider setup is in place first.
      CipherHelper.addDefaultProvider();

      try {
         _trustedKeyStore = KeyStore.getInstance("VKS");
         // A load failure is logged with the store name and rethrown, which aborts construction.
         _trustedKeyStore.load(new VecsLoadStoreParameter(VECS_TRUST_STORE));
         _log.info(String.format("Using VECS store [%s]", VECS_TRUST_STORE));
      } catch(Exception ex) {
         _log.error(String.format("Unable to load VECS keystore [%s]", VECS_TRUST_STORE), ex);
         throw ex;
      }

      try {
         _cmKeyStore = KeyStore.getInstance("VKS");
         _cmKeyStore.load(new VecsLoadStoreParameter(cmVecsStore));
         // The alias from the properties is discarded here, so only VECS_CM_ALIAS is ever used for
         // the lookups below.
         cmKeyAlias = VECS_CM_ALIAS;
         _log.info(String.format("Using VECS store [%s]", cmVecsStore));
      } catch(Exception ex) {
         _log.error(String.format("Unable to load VECS keystore [%s]", cmVecsStore), ex);
         throw ex;
      }

      _cmSsoCert = (X509Certificate) _cmKeyStore.getCertificate(cmKeyAlias);
      // The key password comes from cm.keypass; if that property is absent, toCharArray throws a
      // NullPointerException.
      _key = (PrivateKey) _cmKeyStore.getKey(cmKeyAlias, cmPassword.toCharArray());//cmKeyStore passwd

      int attempts = 1;
      int interval = 5;

      // Retry settings for connecting to SSO may be overridden by deployment properties.
      String prop = _props.getProperty(SSO_WAIT_ATTEMPTS);
      if (null != prop) {
         // A non-numeric value throws NumberFormatException and aborts construction.
         attempts = Integer.parseInt(prop);
      }

      prop = _props.getProperty(SSO_WAIT_INTERVAL);
      if (null != prop) {
         interval = Integer.parseInt(prop);
      }

      _log.info("SecurityAgent: Connecting to SSO service");
      // The trusted store is paired with the cm.storepass password; the call blocks through the
      // retries and throws once they are exhausted.
      AdminClient adminClient = createSsoAdminClient(_trustedKeyStore,
            _props.getProperty(KEYSTORE_PASSWORD_KEY),
            attempts,
            interval);
      _stsCertManager = new StsCertManagerImpl(adminClient);

      _systemDomainName = adminClient.getDomainManagement().getSystemDomainName();
      _cmSolutionUpn = cmSolutionName + '@' + _systemDomainName;
      _log.info(
            String.format(
                  "SecurityAgent: System domain is '%s', CM solution UPN is '%s'",
                  _systemDomainName, _cmSolutionUpn));
   }

   public StsCertManager getStsCertManager() {
      return _stsCertManager;
   }

   public X509Certificate getCmSsoCertificate() {
      return _cmSsoCert;
   }

   public PrivateKey getCmSsoPrivateKey() {
      return _key;
   }

   public KeyStore getCmKeyStore() {
      return _cmKeyStore;
   }

   public KeyStore getTrustedKeyStore() {
      return _trustedKeyStore;
   }

   /**
    * Read from the properties on each call rather than cached.
    */
   public String getCmKeyPassword() { return _props.getProperty(CM_PASSWORD_KEY); }

   /**
    * Reverses Base64-encoded encryption done for the CM certificate, using the CM private key held
    * here.
    */
   public char[] decryptFromBase64(String encrypted) throws CipherHelper.CipherHelperException {
      return CipherHelper.decryptFromBase64(getCmSsoPrivateKey(), encrypted);
   }

   /**
    * Each call builds a new helper and repeats the admin and STS URI lookups.
    */
   public ClientHelper getSsoClientHelper() throws Exception {
      return createSsoClientHelper(_props, _trustedKeyStore);
   }

   public String getSystemDomainName() {
      return _systemDomainName;
   }

   public String getCmSolutionUpn() {
      return _cmSolutionUpn;
   }

   /**
    * Resolves the admin and STS URIs through the trusted store and verifier, then builds a helper
    * over both URLs. A missing cm.storepass property throws a NullPointerException at the
    * toCharArray call.
    */
   private ClientHelperImpl createSsoClientHelper(Properties props, KeyStore ks) throws Exception {
      URI adminUri = LsUtils.getSsoAdminUri(ks, _thumbprintVerifier);
      URI stsUri = LsUtils.getSsoStsUri(ks, _thumbprintVerifier);

      _log.info(String.format("createSsoClientHelper: Connecting to SSO service at %s (admin), %s (STS)",
            adminUri.toString(), stsUri.toString()));

      char[] trustStorePassword = null;

      trustStorePassword =
            props.getProperty(SecurityAgent.KEYSTORE_PASSWORD_KEY).toCharArray();

      return new ClientHelperImpl(adminUri.toURL(), stsUri.toURL(), ks, trustStorePassword,
            _thumbprintVerifier);
   }

   /**
    * Retries until one of two limits is hit: maxAttempts, or a deadline of
    * retryInterval*maxAttempts seconds after the first try. For example, with 3 attempts and a 5s
    * interval, attempts 1 and 2 each fail and sleep 5s, and attempt 3's failure is rethrown. Only
    * the four caught exception types are retried; any other exception leaves at once.
    */
   private static AdminClient createSsoAdminClient(KeyStore ks,
                                                   String ksPassword,
                                                   int maxAttempts,
                                                   int retryInterval) throws Exception {

      int attemptNo = 1;
      // nanoTime has an arbitrary origin, but only differences from this value matter; it is
      // truncated to whole seconds.
      long retryUntil =
            TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) + (retryInterval * maxAttempts);

      while (true) {
         try {
            URI adminUri = LsUtils.getSsoAdminUri(ks, _thumbprintVerifier);
            _log.info("createSsoAdminClient: Connecting to SSO service at " + adminUri);

            AdminClient ret = null;
            try {
               ret =
                     AdminClientUtil.createAdminClient(null, // bus
                           null, // requestContext
                           adminUri, ks, ksPassword, _thumbprintVerifier);
            } catch (Exception e) {
               // Logs with the URI and keystore context, then rethrows so the outer handlers can
               // decide whether to retry.
               _log.warn(LsUtils.formatExceptionInfo("Failed to get SSO admin stub", adminUri, ks, e));
               throw e;
            }

            return ret;
         } catch (ConnectionException e) {
            handleSsoException(
                  e, attemptNo, maxAttempts, retryInterval, retryUntil);

         } catch (com.vmware.vim.sso.admin.exception.InternalError e) {
            handleSsoException(e, attemptNo, maxAttempts, retryInterval, retryUntil);

         } catch (UnexpectedStatusCodeException e) {
            handleSsoException(e, attemptNo, maxAttempts, retryInterval, retryUntil);

         } catch (com.vmware.vim.vmomi.client.exception.ConnectionException e) {
            handleSsoException(e, attemptNo, maxAttempts, retryInterval, retryUntil);
         }

         // Reached only after handleSsoException has slept instead of throwing.
         attemptNo++;
      }
   }

   /**
    * Either sleeps retryInterval seconds so the loop can try again, or rethrows the original
    * exception to end the loop.
    */
   private static void handleSsoException(Exception e,
                                          int attemptNo,
                                          int maxAttempts,
                                          int retryInterval,
                                          long retryUntil)
         throws Exception {

      long now = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
      // Both limits must hold, so slow failing connects can use up the deadline before the attempt
      // count runs out.
      if (attemptNo < maxAttempts && now <= retryUntil) {
         _log.warn(
               String.format("Failed to connect to SSO service; e: %s, attempt %d of %d, retry in %ds, left:%ds",
                     e, attemptNo, maxAttempts, retryInterval, retryUntil - now));
         // An interruption during this sleep escapes as InterruptedException and ends the retries.
         Thread.sleep(1000L * retryInterval);
      } else {
         throw e;
      }
   }
}

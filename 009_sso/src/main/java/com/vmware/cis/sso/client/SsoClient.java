package com.vmware.cis.sso.client;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.CertificateGenerator.CertificateAndPrivateKey;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.vim.binding.cis.cm.ServiceBase;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.SamlToken;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Logs in to SSO (by user name and password, or by a solution user's certificate and key) and
 * keeps the holder-of-key token of the last login with its key, for logins to other services
 * and for SSO admin calls.
 */
public class SsoClient {
   /** Type ids of the SSO service's admin and token service endpoints. */
   public static final String ADMIN_ENDPOINT_TYPE = "com.vmware.cis.cs.identity.admin";
   public static final String STS_ENDPOINT_TYPE = "com.vmware.cis.cs.identity.sso";

   /** Lifetime of the tokens acquired when none is set, in seconds. */
   public static final int DEFAULT_TOKEN_DURATION_SECS = 600;

   /**
    * Wraps every failure of this client.
    */
   public static class SsoClientException extends Exception {
      private static final long serialVersionUID = 1L;

      public SsoClientException(String message) {
         super(message);
      }

      public SsoClientException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /** How the last login acquires a token of a given lifetime. */
   private interface Login {
      SamlToken acquire(long durationSecs) throws Exception;
   }

   private final URI _adminUri;
   private final KeyStore _trustStore;
   private final ClientHelperImpl _helper;
   private int _tokenDurationSecs = DEFAULT_TOKEN_DURATION_SECS;
   private Login _login;
   private SamlToken _lastToken;
   private PrivateKey _lastPrivateKey;

   /**
    * @param trustStore the certificates the SSO endpoints' SSL certificates are checked against
    */
   public SsoClient(String adminUri, String stsUri, KeyStore trustStore)
         throws SsoClientException {
      try {
         _adminUri = new URI(adminUri);
         _trustStore = trustStore;
         _helper = new ClientHelperImpl(_adminUri.toURL(), new URL(stsUri), trustStore, null, null);
      } catch (Exception e) {
         throw new SsoClientException("Cannot connect to SSO at " + adminUri, e);
      }
   }

   /**
    * @param ssoService the SSO service as the component manager knows it: its admin and token
    *           service endpoints, and the certificates they trust (PEM or base64 DER)
    */
   public SsoClient(ServiceBase ssoService) throws SsoClientException {
      this(endpoint(ssoService, ADMIN_ENDPOINT_TYPE).getUrl().toString(),
            endpoint(ssoService, STS_ENDPOINT_TYPE).getUrl().toString(), trustStore(ssoService));
   }

   public void setTokenDuration(int tokenDurationSecs) {
      _tokenDurationSecs = tokenDurationSecs;
   }

   /**
    * Logs a user in: the token is bound to a key made for this login.
    */
   public SamlToken loginUsingPassword(final String userName, final String password)
         throws SsoClientException {
      final CertificateAndPrivateKey holder;
      try {
         holder = CertificateGenerator.generateCertificate("CN=" + userName, 1);
      } catch (Exception e) {
         throw new SsoClientException("Cannot make a key for the token", e);
      }
      return login(holder.getPrivateKey(), durationSecs -> _helper.acquireHolderOfKeyToken(
            userName, password, holder.getCertificate(), holder.getPrivateKey(), durationSecs));
   }

   /**
    * Logs a solution user in by its certificate and private key.
    */
   public SamlToken loginUsingCertificate(final X509Certificate certificate,
         final PrivateKey privateKey) throws SsoClientException {
      return login(privateKey,
            durationSecs -> _helper.acquireTokenByCertificate(certificate, privateKey, durationSecs));
   }

   /**
    * Logs a solution user in by the certificate and key under the alias of a key store.
    */
   public SamlToken loginUsingCertificate(KeyStore keyStore, String alias, String password)
         throws SsoClientException {
      try {
         X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
         PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias,
               password != null ? password.toCharArray() : null);
         if (certificate == null || privateKey == null) {
            throw new SsoClientException("No certificate and key under alias " + alias);
         }
         return loginUsingCertificate(certificate, privateKey);
      } catch (SsoClientException e) {
         throw e;
      } catch (Exception e) {
         throw new SsoClientException("Cannot read the key under alias " + alias, e);
      }
   }

   /**
    * @return a new token of the given lifetime for the user of the last login, bound to the same key
    */
   public SamlToken getToken(long durationSecs) throws SsoClientException {
      if (_login == null) {
         throw new SsoClientException("Not logged in");
      }
      return acquire(_login, durationSecs);
   }

   /** The token of the last login, null before any. */
   public SamlToken lastToken() {
      return _lastToken;
   }

   /** The key the last login's token is bound to, null before any. */
   public PrivateKey lastPrivateKey() {
      return _lastPrivateKey;
   }

   /**
    * @return an SSO admin client acting with the last login's token; before any login an
    *         anonymous one (it reads what SSO shows to all, e.g. the STS certificates)
    */
   public AdminClient createAdminClient() throws SsoClientException {
      return AdminClientUtil.createAdminClient(_lastToken, _lastPrivateKey, _adminUri,
            _trustStore, null, null);
   }

   private SamlToken login(PrivateKey privateKey, Login login) throws SsoClientException {
      SamlToken token = acquire(login, _tokenDurationSecs);
      _login = login;
      _lastToken = token;
      _lastPrivateKey = privateKey;
      return token;
   }

   private static SamlToken acquire(Login login, long durationSecs) throws SsoClientException {
      try {
         return login.acquire(durationSecs);
      } catch (Exception e) {
         throw new SsoClientException("SSO refused the token: " + e.getMessage(), e);
      }
   }

   private static ServiceEndPoint endpoint(ServiceBase service, String typeId)
         throws SsoClientException {
      if (service != null && service.getServiceEndPoints() != null) {
         for (ServiceEndPoint endPoint : service.getServiceEndPoints()) {
            if (endPoint.getEndPointType() != null
                  && typeId.equals(endPoint.getEndPointType().getTypeId())
                  && endPoint.getUrl() != null) {
               return endPoint;
            }
         }
      }
      throw new SsoClientException("The SSO service has no endpoint of type " + typeId);
   }

   private static KeyStore trustStore(ServiceBase service) throws SsoClientException {
      try {
         KeyStore trustStore = KeyStore.getInstance("JKS");
         trustStore.load(null, null);
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         for (ServiceEndPoint endPoint : service.getServiceEndPoints()) {
            String[] trust = endPoint.getSslTrust();
            for (int i = 0; trust != null && i < trust.length; i++) {
               String base64 = trust[i].replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
               trustStore.setCertificateEntry("sso" + trustStore.size(), factory.generateCertificate(
                     new ByteArrayInputStream(Base64.getDecoder().decode(base64))));
            }
         }
         return trustStore;
      } catch (Exception e) {
         throw new SsoClientException("Cannot read the SSO endpoints' certificates", e);
      }
   }
}

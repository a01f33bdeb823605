package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.sso.AdminClientUtil;
import com.vmware.cis.license.server.common.sso.ClientHelper;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class that hides the implementations details of using the STS client.
 */
public class ClientHelperImpl implements ClientHelper {
   private static Log _log = LogFactory.getLog(ClientHelperImpl.class);
   private final URL _stsUrl;
   private final StsCertificates _stsCertificates;
   private ExecutorService _executorService = null;

   /**
    * Helper class holding the STS certificates.
    */
   static class StsCertificates {
      /**
       * The SSL certificate of the STS endpoint.
       */
      X509Certificate[] _sslCertificates;

      /**
       * The signing certificates of the STS endpoint.
       */
      X509Certificate[] _signingCertificates;

      /**
       * The thumbprint of the STS certificate.
       */
      String _sslThumbprint;

      /**
       * Gets the STS certificate.
       *
       * @return the SSL certificate of the STS endpoint or an empty array if no
       *         certificates stored.
       */
      X509Certificate[] getSslCertificates() {
         return _sslCertificates != null ? _sslCertificates :
                                           new X509Certificate[0];
      }

      /**
       * Gets the STS signing certificates.
       *
       * @return the STS signing certificate set or an empty array if no
       *         certificates stored.
       */
      X509Certificate[] getSigningCertificates() {
         return _signingCertificates != null ? _signingCertificates :
                                               new X509Certificate[0];
      }

      /**
       * Gets the SSL thumbprint of the STS certificate.
       *
       * @return the STS thumbprint or null if no thumbprint provided and one
       *         cannot be computed (e.g. there is no certificate).
       */
      String getSslThumbprint() {
         return _sslThumbprint;
      }

      /**
       * Constructs a new StsCertificate from the specified values.
       *
       * @param sslCertificates the STS SSL certificate chain. Can be null.
       * @param signingCertificates the STS signing certificate set.
       * @param thumbprint the STS SSL certificate thumbprint.
       * @throws NoSuchAlgorithmException
       *               if thumbprint is null and the thumbprint algorithm is
       *               not available.
       * @throws CertificateEncodingException
       *               if thumbprint is null and the first certificate in the
       *               chain cannot be encoded for computing the thumbprint.
       */
      StsCertificates(X509Certificate[] sslCertificates,
                      X509Certificate[] signingCertificates,
                      String thumbprint)
         throws NoSuchAlgorithmException, CertificateEncodingException
      {
                // Store the provided certificates.
                this._sslCertificates = sslCertificates;
                this._signingCertificates = signingCertificates;

                // Set the thumbprint either directly to the provided thumbprint
                // or compute it from the first of the STS certificates.
                this._sslThumbprint = (thumbprint != null ?  thumbprint :
                        (!Util.isNullOrEmpty(this._sslCertificates) ?
                        SslUtil.computeCertificateThumbprint(this._sslCertificates[0]) :
                        null)
                        );
        }
   }


   /**
    * Helper class to wrap the ThumbprintVerifier and capture the SSL certificates when verifying
    * connections to the SSO service.
    */
   static class CapturingVerifier implements ThumbprintVerifier {
      private static Log _log = LogFactory.getLog(CapturingVerifier.class);

      /**
       * The SSL thumbprint.
       */
      String _sslThumbprint = null;

      /**
       * The ssl certificate chain.
       */
      X509Certificate[] _certificateChain;

      /**
       * The thumbprint verifier being wrapped.
       */
      ThumbprintVerifier _wrappedVerifier;

      /**
       * Constructs an instance from the specified thumbprint verifier.
       *
       * @param verifier the verifier being wrapped.
       */
      CapturingVerifier(ThumbprintVerifier verifier) {
         this._wrappedVerifier = verifier;
      }

      @Override
      public ThumbprintVerifier.Result verify(String thumbprint) {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("verify: Entering (%s)", thumbprint));
         }

         ThumbprintVerifier.Result result = _wrappedVerifier != null ?
                                            _wrappedVerifier.verify(thumbprint) :
                                            ThumbprintVerifier.Result.MISMATCH;
         if (result == ThumbprintVerifier.Result.MATCH) {
            // Keep the thumbprint.
            this._sslThumbprint = thumbprint;
         }

         if (_log.isDebugEnabled()) {
            _log.debug(String.format("verify: Leaving (%s, %s)", thumbprint, result));
         }

         return result;
      }

      @Override
      public void onSuccess(X509Certificate[] chain, String thumbprint,
                            ThumbprintVerifier.Result result, boolean trustedChainAvailable, boolean assertionsVerified)
         throws SSLException {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("onSuccess: Received SSO SSL certificate chain with %d entries",
                                     chain.length));
         }

         this._certificateChain = new X509Certificate[chain.length];
         System.arraycopy(chain, 0, this._certificateChain, 0, chain.length);

         if (_wrappedVerifier != null) {
            _wrappedVerifier.onSuccess(chain, thumbprint, result, trustedChainAvailable, assertionsVerified);
         }
      }
   }

   /**
    * Constructs an instance of the helper class. The client helper is provided
    * with the URL of the SSO Admin and STS endpoints.
    *
    * @param adminUrl Sso admin URL.
    * @param stsUrl STS URL.
    * @param trustStore a trust store
    * @param trustStorePassword the trust store password
    * @param  thumbprintVerifier verifier to use when verifying SSL thumbprints.
    * @throws URISyntaxException
    * @throws NoSuchAlgorithmException
    * @throws CertificateException
    */
   public ClientHelperImpl(URL adminUrl, URL stsUrl, KeyStore trustStore,
                           char[] trustStorePassword,
                           ThumbprintVerifier thumbprintVerifier)
      throws URISyntaxException, NoSuchAlgorithmException, CertificateException
   {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("ClientHelperImpl: Entering (adminUrl=%s, stsUrl=%s)",
                                  adminUrl, stsUrl));
      }

      this._stsUrl = stsUrl;

      // Instantiate a wrapper for the thumbprint verifier.
      CapturingVerifier capturingVerifier = new CapturingVerifier(thumbprintVerifier);

      // Create an admin client with the specified endpoint.
      AdminClient adminClient = AdminClientUtil.createAdminClientAnonymous(
         new URI(adminUrl.toString()), trustStore, trustStorePassword, capturingVerifier);

      // Save the signing certificates of the STS. Initialize to an empty list
      // in case no issuer certificates are returned.
      List<X509Certificate> signingCerts = new ArrayList<>();
      try {
         Set<X509Certificate> issuerCertificates =
            adminClient.getServerConfigurator().getIssuersCertificates();
         if (!Util.isNullOrEmpty(issuerCertificates)) {
            signingCerts = new ArrayList<>(issuerCertificates);
         }
      } finally {
         // Close the admin client.
         adminClient.dispose();
      }

      // Save the STS certificates.
      // The thumbprint reported by CapturingVerifier may be null, in which case
      // it is computed from the first SSL certificate.
      this._stsCertificates = new StsCertificates(capturingVerifier._certificateChain,
                                                  signingCerts.toArray(new X509Certificate[0]),
                                                  capturingVerifier._sslThumbprint);

      if (_log.isTraceEnabled()) {
         _log.trace("ClientHelperImpl: Leaving");
      }
   }

   /**
    * Sets the ExecutorService passed to the STS client configuration.
    * @param executorService
    */
   void setExecutorService(ExecutorService executorService) {
      _executorService = executorService;
   }

   /**
    * Constructs an instance of the helper class. The client helper is provided
    * with the URL of the STS endpoint and security certificates.
    *
    * @param stsUrl STS URL.
    * @param stsSslCertificates the STS SSL certificates.
    * @param signingCerts the STS signing certificates.
    * @throws NoSuchAlgorithmException
    * @throws CertificateException
    */
   public ClientHelperImpl(URL stsUrl, X509Certificate[] stsSslCertificates,
                           X509Certificate[] signingCerts)
      throws NoSuchAlgorithmException, CertificateException
   {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("ClientHelperImpl: Entering (stsUrl=%s)", stsUrl));
      }

      this._stsUrl = stsUrl;

      // Save the supplied certificates.
      this._stsCertificates = new StsCertificates(stsSslCertificates, signingCerts, null);

      if (_log.isTraceEnabled()) {
         _log.trace("ClientHelperImpl: Leaving");
      }
   }

   @Override
   public SamlToken acquireHolderOfKeyToken(String userName,
                                            char[] password,
                                            X509Certificate certificate,
                                            Key privateKey,
                                            String[] audienceRestrictions,
                                            long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException
   {
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("acquireHolderOfKeyToken: Entering (%s)", userName));
      }

      // Create a holder of key STS client.
      SecurityTokenServiceConfig.ConnectionConfig connConfig =
         new SecurityTokenServiceConfig.ConnectionConfig(
            this._stsUrl, this._stsCertificates.getSslCertificates(),
            this._stsCertificates.getSslThumbprint());
      SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
         new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
      SecurityTokenServiceConfig stsConfig =
         new SecurityTokenServiceConfig(connConfig,
                                        this._stsCertificates.getSigningCertificates(),
                                        _executorService,
                                        hokConfig);
      SecurityTokenService stsClient =
         DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

      TokenSpec tokenSpec = createTokenSpec(tokenLifetimeSecs, audienceRestrictions);

      // Acquire the holder of key token.
      SamlToken token = null;
      try {
         token = stsClient.acquireToken(userName, new String(password), tokenSpec);
         return token;
      }
      finally {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("acquireHolderOfKeyToken: Leaving (%s, succeeded=%b)",
                                     userName, token != null));
         }
      }
   }

   @Override
   public SamlToken acquireBearerToken(String userName,
                                       char[] password,
                                       String[] audienceRestrictions,
                                       long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException
   {
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("acquireBearerToken: Entering (%s)", userName));
      }

      // Create a bearer token STS client.
      SecurityTokenServiceConfig.ConnectionConfig connConfig =
         new SecurityTokenServiceConfig.ConnectionConfig(
            this._stsUrl, this._stsCertificates.getSslCertificates(),
            this._stsCertificates.getSslThumbprint());
      SecurityTokenServiceConfig stsConfig =
         new SecurityTokenServiceConfig(connConfig,
                                        this._stsCertificates.getSigningCertificates(),
                                        _executorService);
      SecurityTokenService stsClient =
         DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

      TokenSpec tokenSpec = createTokenSpec(tokenLifetimeSecs, audienceRestrictions);

      // Acquire the token.
      SamlToken token = null;
      try {
         token = stsClient.acquireToken(userName, new String(password), tokenSpec);
         return token;
      }
      finally {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("acquireBearerToken: Leaving (%s, succeeded=%b)",
                                     userName, token != null));
         }
      }
   }

   @Override
   public SamlToken acquireTokenByCertificate(X509Certificate certificate,
                                              Key privateKey,
                                              String[] audienceRestrictions,
                                              long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException
   {
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("acquireTokenByCertificate: Entering (%s)",
                                  certificate.getSubjectDN()));
      }

      // Create a holder of key STS client.
      SecurityTokenServiceConfig.ConnectionConfig connConfig =
         new SecurityTokenServiceConfig.ConnectionConfig(
            this._stsUrl, this._stsCertificates.getSslCertificates(),
            this._stsCertificates.getSslThumbprint());
      SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
         new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
      SecurityTokenServiceConfig stsConfig =
         new SecurityTokenServiceConfig(connConfig,
                                        this._stsCertificates.getSigningCertificates(),
                                        _executorService,
                                        hokConfig);
      SecurityTokenService stsClient =
         DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

      TokenSpec tokenSpec = createTokenSpec(tokenLifetimeSecs, audienceRestrictions);

      // Acquire the token.
      SamlToken token = null;
      try {
         token = stsClient.acquireTokenByCertificate(tokenSpec);
         return token;
      }
      finally {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("acquireTokenByCertificate: Leaving (%s, succeeded=%b)",
                                     certificate.getSubjectDN(), token != null));
         }
      }
   }

   /**
    * Creates a TokenSpec for the specified token lifetime and audience restrictions.
    * @param tokenLifetimeSecs token lifetime in seconds.
    * @param audienceRestrictions optional audience restrictions or null if none.
    * @return the token spec.
    */
   private static TokenSpec createTokenSpec(long tokenLifetimeSecs,
                                            String[] audienceRestrictions)
   {
      return createTokenSpec(tokenLifetimeSecs, audienceRestrictions, (String)null);
   }

   /**
    * Creates a TokenSpec for the specified token lifetime, audience restrictions
    * and delegate-to identity.
    * @param tokenLifetimeSecs token lifetime in seconds.
    * @param audienceRestrictions optional audience restrictions or null if none.
    * @param delegateTo identity to delegate to.
    * @return the token spec.
    */
   private static TokenSpec createTokenSpec(long tokenLifetimeSecs,
                                            String[] audienceRestrictions,
                                            String delegateTo)
   {
      return createTokenSpec(
               tokenLifetimeSecs,
               audienceRestrictions,
               new TokenSpec.DelegationSpec(true, delegateTo));
   }

   /**
    * Creates a TokenSpec for the specified token lifetime, audience restrictions
    * and delegation specification.
    * @param tokenLifetimeSecs token lifetime in seconds.
    * @param audienceRestrictions optional audience restrictions or null if none.
    * @param delegateTo the delegation to use when creating the token.
    * @return the token spec.
    */
    private static TokenSpec createTokenSpec(long tokenLifetimeSecs,
          String[] audienceRestrictions,
          TokenSpec.DelegationSpec delegateTo)
    {
        TokenSpec.Builder builder = new TokenSpec.Builder(tokenLifetimeSecs);
        builder.delegationSpec(delegateTo);
        if (audienceRestrictions != null) {
            // Convert the audience restriction array into a set of strings
            HashSet<String> restrictions =
            new HashSet<String>(Arrays.asList(audienceRestrictions));
            builder.audienceRestriction(restrictions);
        }
            return builder.createTokenSpec();
    }

   @Override
   public SamlToken acquireDelegatedToken(SamlToken token,
                                          String delegateTo,
                                          X509Certificate certificate,
                                          Key privateKey,
                                          String[] audienceRestrictions,
                                          long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException
   {
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("acquireDelegatedToken: Entering (delegate=%s)",
                                  delegateTo));
      }

      // Create a holder of key STS client to acquire a delegated token for the
      // specified principal.
      SecurityTokenServiceConfig.ConnectionConfig connConfig =
         new SecurityTokenServiceConfig.ConnectionConfig(
            this._stsUrl, this._stsCertificates.getSslCertificates(),
            this._stsCertificates.getSslThumbprint());
      SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
         new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
      SecurityTokenServiceConfig stsConfig =
         new SecurityTokenServiceConfig(connConfig,
                                        this._stsCertificates.getSigningCertificates(),
                                        _executorService,
                                        hokConfig);
      SecurityTokenService stsClient =
         DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

      TokenSpec tokenSpec = createTokenSpec(tokenLifetimeSecs, audienceRestrictions,
                                            delegateTo);

      // Acquire the token.
      SamlToken delegatedToken = null;
      try {
         delegatedToken = stsClient.acquireTokenByToken(token, tokenSpec);
         return delegatedToken;
      }
      finally {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("acquireDelegatedToken: Leaving (succeeded=%b)",
                                     delegatedToken != null));
         }
      }
   }

   @Override
   public SamlToken acquireHolderOfKeyToken(String userName,
                                            char[] password,
                                            X509Certificate certificate,
                                            Key privateKey,
                                            long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException {
      return acquireHolderOfKeyToken(userName, password, certificate, privateKey,
                                     null, tokenLifetimeSecs);
   }

   @Override
   public SamlToken acquireBearerToken(String userName,
                                       char[] password,
                                       long tokenLifetimeSecs)
      throws InvalidTokenException, TokenRequestRejectedException,
             CertificateValidationException
   {
      return acquireBearerToken(userName, password, null, tokenLifetimeSecs);
   }

    @Override
    public SamlToken acquireTokenByCertificate(X509Certificate certificate,
            Key privateKey, long tokenLifetimeSecs)
        throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException
    {
        return  acquireTokenByCertificate(certificate, privateKey, null,
                tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireActAsToken(SamlToken actAsToken,
                                       X509Certificate certificate,
                                       Key privateKey,
                                       String[] audienceRestrictions,
                                       long tokenLifetimeSecs)
       throws InvalidTokenException, TokenRequestRejectedException,
              CertificateValidationException
    {
       if (_log.isDebugEnabled()) {
          _log.debug(String.format("acquireActAsToken: Entering (actas=%s)",
                                   (actAsToken == null ? "null" :
                                    actAsToken.getSubjectNameId())));
       }

       // Create a holder of key STS client to acquire a token acting as the
       // subject of the given token.
       SecurityTokenServiceConfig.ConnectionConfig connConfig =
                new SecurityTokenServiceConfig.ConnectionConfig(
                        this._stsUrl, this._stsCertificates.getSslCertificates(),
                        this._stsCertificates.getSslThumbprint());

       SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
           new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
       SecurityTokenServiceConfig stsConfig =
           new SecurityTokenServiceConfig(
                   connConfig,
                   this._stsCertificates.getSigningCertificates(),
                       _executorService,
                       hokConfig);

       SecurityTokenService stsClient = DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

       TokenSpec tokenSpec = createTokenSpec(tokenLifetimeSecs, audienceRestrictions,
                                             new TokenSpec.DelegationSpec(actAsToken, true));

       // Acquire the token.
       SamlToken newToken = null;
       try {
          newToken = stsClient.acquireTokenByCertificate(tokenSpec);
          return newToken;
       }
       finally {
          if (_log.isDebugEnabled()) {
             _log.debug(String.format("acquireActAsToken: Leaving (succeeded=%b)",
                                      newToken != null));
          }
       }
    }
}

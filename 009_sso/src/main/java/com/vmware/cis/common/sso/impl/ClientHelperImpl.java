/*
 * Acquires SAML tokens from a security token service (STS). An instance gets the STS SSL
 * certificates, token-signing certificates and SSL thumbprint in one of two ways. Either the
 * caller passes them in, or the constructor connects anonymously to an admin endpoint, records the
 * TLS chain and matched thumbprint through a wrapping verifier, and fetches the issuers'
 * certificates. Each acquire method builds a new connection and STS configuration from the URL,
 * these stored certificates and the optional executor, then builds a token spec with lifetime,
 * audience and delegation settings, and calls the STS client. Overloads without audiences pass
 * null, and char[] password overloads convert the password to a String.
 */
package com.vmware.cis.common.sso.impl;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.ClientHelper;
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

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientHelperImpl implements ClientHelper {
    private static Log _log = LogFactory.getLog(ClientHelperImpl.class);

    private final URL _stsUrl;
    /**
     * Set once by a constructor and read by every acquire method, both for the TLS connection and
     * for the signing certificates given to the STS configuration.
     */
    private final StsCertificates _stsCertificates;
    /**
     * Null until setExecutorService is called; it is passed unchanged into each STS configuration.
     */
    private ExecutorService _executorService = null;
    
    /**
     * Getters return a new empty array instead of null, so the STS configurations always receive
     * an array.
     */
    static class StsCertificates {
        X509Certificate[] _sslCertificates;
        X509Certificate[] _signingCertificates;
        String _sslThumbprint;
        
        X509Certificate[] getSslCertificates() {
            return _sslCertificates != null ? _sslCertificates : new X509Certificate[0];
        }
        
        X509Certificate[] getSigningCertificates() {
            return _signingCertificates != null ? _signingCertificates : new X509Certificate[0];
        }
        
        String getSslThumbprint() {
            return _sslThumbprint;
        }
        
        StsCertificates(X509Certificate[] sslCertificates, X509Certificate[] signingCertificates, 
                String thumbprint) throws NoSuchAlgorithmException, CertificateEncodingException {
            _sslCertificates = sslCertificates;
            _signingCertificates = signingCertificates;
            // When no thumbprint is given, it is computed from the first SSL certificate, so the
            // array must then be non-null and non-empty; otherwise indexing it throws.
            _sslThumbprint = thumbprint != null ? thumbprint : 
                SslUtil.computeCertificateThumbprint(_sslCertificates[0]);
        }
    }
    
    /**
     * Wraps a caller-supplied verifier and records what the TLS handshake saw: the thumbprint when
     * the wrapped verifier returns MATCH, and the full chain on success.
     */
    static class CapturingVerifier implements ThumbprintVerifier {
        private static Log _log = LogFactory.getLog(CapturingVerifier.class);
        
        String _sslThumbprint = null;
        X509Certificate[] _certificateChain;
        ThumbprintVerifier _wrappedVerifier;
        
        @Override
        public Result verify(String thumbprint) {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("verify: Entering (%s)", thumbprint));
            }
            // With no wrapped verifier, every thumbprint is reported as MISMATCH and no thumbprint
            // is recorded.
            Result result = _wrappedVerifier != null ? 
                    _wrappedVerifier.verify(thumbprint) : Result.MISMATCH;
                    if (result == Result.MATCH) {
                        _sslThumbprint = thumbprint;
                    }
                    if (_log.isDebugEnabled()) {
                        _log.debug(String.format("verify: Leaving (%s, %s)", thumbprint, result));
                    }
                    return result;
        }

        @Override
        public void onSuccess(X509Certificate[] chain, String thumbprint,
                Result verifyResult, boolean trustedChain,
                boolean verifiedAssertions) throws SSLException {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("onSuccess: Received SSO SSL certificate chain with %d entries", 
                        chain.length));
            }
            // The chain is copied into a new array so later writes to the caller's array do not
            // change the captured chain; the wrapped verifier still receives the original array.
            _certificateChain = new X509Certificate[chain.length];
            System.arraycopy(chain, 0, _certificateChain, 0, chain.length);
            if (_wrappedVerifier != null) {
                _wrappedVerifier.onSuccess(chain, thumbprint, verifyResult, trustedChain,
                        verifiedAssertions);
            }
        }

        public CapturingVerifier(ThumbprintVerifier verifier) {
            _wrappedVerifier = verifier;
        }
    }
    
    public ClientHelperImpl(URL adminUrl, URL stsUrl, KeyStore trustStore, 
            char[] trustStorePassword, ThumbprintVerifier thumbprintVerifier) 
                    throws IOException, URISyntaxException, KeyStoreException,
                    NoSuchAlgorithmException, CertificateException {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("ClientHelperImpl: Entering (adminUrl=%s, stsUrl=%s)", 
                    adminUrl, stsUrl));
        }
        _stsUrl = stsUrl;

        // Without a trust store, an empty JKS store is created, and loading it with a null stream
        // initializes it as empty so it can be handed to the admin client.
        if (trustStore == null) {
            trustStore = KeyStore.getInstance("JKS");
            trustStore.load(null, null);
        }

        CapturingVerifier capturingVerifier = new CapturingVerifier(thumbprintVerifier);
        // The capturing verifier is given to the admin client, so the chain and thumbprint seen on
        // this connection are recorded and later stored as the STS SSL certificates.
        AdminClient adminClient = AdminClientUtil.createAdminClientAnonymous(
                new URI(adminUrl.toString()), trustStore, 
                trustStorePassword != null ? new String(trustStorePassword) : null, 
                        capturingVerifier);
        List<X509Certificate> signingCerts;
        // The issuers' certificates are copied into a new list; dispose runs in finally, so the
        // admin client is released even when the call throws.
        try {
            signingCerts =
                new ArrayList<X509Certificate>(
                    adminClient.getServerConfigurator().getIssuersCertificates());
        } finally {
            adminClient.dispose();
        }
        // This must follow the admin request, because the verifier's fields are only filled during
        // that connection. If no thumbprint was recorded, one is computed from the first captured
        // certificate, so at least one must have been captured.
        _stsCertificates = new StsCertificates(capturingVerifier._certificateChain,
                signingCerts.toArray(new X509Certificate[signingCerts.size()]),
                capturingVerifier._sslThumbprint);
        
        if (_log.isTraceEnabled()) {
            _log.trace("ClientHelperImpl: Leaving");
        }
    }

    /**
     * Each acquire method reads this field when it builds its configuration, so the executor
     * applies to tokens requested after this call.
     */
    public void setExecutorService(ExecutorService executorService) {
        _executorService = executorService;
    }
    
    public ClientHelperImpl(URL stsUrl, X509Certificate[] stsSslCertificates, 
            X509Certificate[] signingCerts) throws IOException, URISyntaxException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("ClientHelperImpl: Entering (stsUrl=%s)", 
                    stsUrl));
        }
        _stsUrl = stsUrl;
        // Passing a null thumbprint makes StsCertificates compute it from stsSslCertificates[0],
        // so at least one SSL certificate is required here.
        _stsCertificates = new StsCertificates(stsSslCertificates, signingCerts, null); 
        
        if (_log.isTraceEnabled()) {
            _log.trace("ClientHelperImpl: Leaving");
        }
    }

    /**
     * Returns the stored array itself, or a new empty array when none was stored.
     */
    public X509Certificate[] getCertificateChain() {
        return _stsCertificates.getSslCertificates();
    }
    
    private static TokenSpec createTokenSpec(
            long tokenLifetimeSecs, String[] audienceRestrictions) {
        // The cast picks the String overload, which gives a delegable spec with no named delegate.
        return createTokenSpec(tokenLifetimeSecs, audienceRestrictions, (String)null);
    }

    private static TokenSpec createTokenSpec(long tokenLifetimeSecs,
            String[] audienceRestrictions, String delegateTo) {
        // The delegation spec is marked delegable (true) and names delegateTo, which may be null;
        // ordinary token requests reach this overload with null.
        return createTokenSpec(tokenLifetimeSecs, audienceRestrictions,
                new TokenSpec.DelegationSpec(true, delegateTo));
    }
    
    private static TokenSpec createTokenSpec(long tokenLifetimeSecs,
            String[] audienceRestrictions, TokenSpec.DelegationSpec delegationSpec) {
        final TokenSpec.Builder builder = new TokenSpec.Builder(tokenLifetimeSecs);
        builder.delegationSpec(delegationSpec);
        // Null audiences leave the spec with no audience restriction. The HashSet drops duplicates
        // and keeps no order: for example, {"a","a","b"} becomes the set {a, b}.
        if (audienceRestrictions != null) {
            final HashSet<String> restrictions = new HashSet<String>();
            restrictions.addAll(Arrays.asList(audienceRestrictions));
            builder.audienceRestriction(restrictions);
        }
        return builder.createTokenSpec();
    }
    @Override
    public SamlToken acquireHolderOfKeyToken(String userName, char[] password,
            X509Certificate certificate, Key privateKey,
            String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        // new String(password) throws NullPointerException for a null array, before any STS
        // configuration is built.
        return acquireHolderOfKeyToken(userName, new String(password), certificate,
                privateKey, audienceRestrictions, tokenLifetimeSecs);
    }
    
    @Override
    public SamlToken acquireHolderOfKeyToken(String userName, String password,
            X509Certificate certificate, Key privateKey,
            String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format(
                    "acquireHolderOfKeyToken: Entering (%s)", userName));
        }
        // The connection settings and STS client are built anew on every call from the stored
        // certificates; no client is kept between calls.
        final SecurityTokenServiceConfig.ConnectionConfig connConfig =
            new SecurityTokenServiceConfig.ConnectionConfig(_stsUrl,
                    _stsCertificates.getSslCertificates(),
                    _stsCertificates.getSslThumbprint());

        // The caller's private key and certificate go into the holder-of-key configuration; its
        // third argument is null.
        final SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
            new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
        final SecurityTokenServiceConfig stsConfig =
            new SecurityTokenServiceConfig(connConfig, 
                    _stsCertificates.getSigningCertificates(), 
                    _executorService, hokConfig);
        final SecurityTokenService stsClient =
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

        final TokenSpec tokenSpec = 
                createTokenSpec(tokenLifetimeSecs, audienceRestrictions);
        // If acquireToken throws, token stays null, so the finally block logs succeeded=false and
        // the exception still reaches the caller.
        SamlToken token = null;
        try {
            token = stsClient.acquireToken(userName, password, tokenSpec);
        } finally {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                        "acquireHolderOfKeyToken: Leaving (%s, succeeded=%b)", 
                        userName, token != null));
            }
        }
        return token;
    }

    @Override
    public SamlToken acquireBearerToken(String userName, char[] password,
            String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        return acquireBearerToken(userName, new String(password), 
                audienceRestrictions, tokenLifetimeSecs);
    }
    
    @Override
    public SamlToken acquireBearerToken(String userName, String password,
            String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format(
                    "acquireBearerToken: Entering (%s)", userName));
        }
        final SecurityTokenServiceConfig.ConnectionConfig connConfig =
            new SecurityTokenServiceConfig.ConnectionConfig(_stsUrl, 
                    _stsCertificates.getSslCertificates(),
                    _stsCertificates.getSslThumbprint());

        // Unlike the holder-of-key path, no HolderOfKeyConfig is passed; only the connection
        // settings, signing certificates and executor are used.
        final SecurityTokenServiceConfig stsConfig = 
            new SecurityTokenServiceConfig(connConfig, 
                    _stsCertificates.getSigningCertificates(), _executorService);
        final SecurityTokenService stsClient = 
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

        final TokenSpec tokenSpec = 
                createTokenSpec(tokenLifetimeSecs, audienceRestrictions);
        SamlToken token = null;
        try {
            // Username and password go straight to the STS client; the token spec carries the
            // lifetime and any audience restriction.
            token = stsClient.acquireToken(userName, password, tokenSpec);
        } finally {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                        "acquireBearerToken: Leaving (%s, succeeded=%b)", 
                        userName, token != null));
            }
        }
        return token;
    }
    
    @Override
    public SamlToken acquireTokenByCertificate(X509Certificate certificate,
            Key privateKey, String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        if (_log.isDebugEnabled()) {
            // The certificate is dereferenced here only when debug logging is on; the
            // holder-of-key configuration below takes it either way.
            _log.debug(String.format(
                    "acquireTokenByCertificate: Entering (%s)", 
                    certificate.getSubjectDN()));
        }
        final SecurityTokenServiceConfig.ConnectionConfig connConfig =
            new SecurityTokenServiceConfig.ConnectionConfig(
                    _stsUrl, _stsCertificates.getSslCertificates(),
                    _stsCertificates.getSslThumbprint());

        final SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
            new SecurityTokenServiceConfig.HolderOfKeyConfig(
                    privateKey, certificate, null);
        final SecurityTokenServiceConfig stsConfig =
            new SecurityTokenServiceConfig(
                    connConfig, _stsCertificates.getSigningCertificates(), 
                    _executorService, hokConfig);
        final SecurityTokenService stsClient =
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

        final TokenSpec tokenSpec = 
                createTokenSpec(tokenLifetimeSecs, audienceRestrictions);
        SamlToken token = null;
        try {
            // No user name or password is sent; the only credentials given are the certificate and
            // key in hokConfig.
            token = stsClient.acquireTokenByCertificate(tokenSpec);
        } finally {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                        "acquireTokenByCertificate: Leaving (%s, succeeded=%b)", 
                        certificate.getSubjectDN(), token != null));
            }
        }
        return token;
    }

    @Override
    public SamlToken acquireHolderOfKeyToken(String userName, char[] password,
            X509Certificate certificate, Key privateKey,
            long tokenLifetimeSecs) throws InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException {
        // A null audience list means createTokenSpec adds no audience restriction.
        return acquireHolderOfKeyToken(userName, password, certificate, privateKey, null, tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireHolderOfKeyToken(String userName, String password,
            X509Certificate certificate, Key privateKey,
            long tokenLifetimeSecs) throws InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException {
        return acquireHolderOfKeyToken(userName, password, certificate, privateKey, null, tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireBearerToken(String userName, char[] password,
            long tokenLifetimeSecs) throws InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException {
        // Passes null audiences to the overload that converts the char[] password.
        return acquireBearerToken(userName, password, null, tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireBearerToken(String userName, String password,
            long tokenLifetimeSecs) throws InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException {
        return acquireBearerToken(userName, password, null, tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireTokenByCertificate(X509Certificate certificate,
            Key privateKey, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        // Passes null audiences, so the token spec has only a lifetime and the default delegation
        // settings.
        return acquireTokenByCertificate(certificate, privateKey, null, tokenLifetimeSecs);
    }

    @Override
    public SamlToken acquireDelegatedToken(SamlToken token, String delegateTo,
            X509Certificate certificate, Key privateKey,
            String[] audienceRestrictions, long tokenLifetimeSecs)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException {
        if (_log.isDebugEnabled()) {
            _log.debug(String.format(
                    "acquireDelegatedToken: Entering (delegate=%s)", 
                    delegateTo));
        }
        final SecurityTokenServiceConfig.ConnectionConfig connConfig =
            new SecurityTokenServiceConfig.ConnectionConfig(
                    _stsUrl, _stsCertificates.getSslCertificates(),
                    _stsCertificates.getSslThumbprint());

        final SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
            new SecurityTokenServiceConfig.HolderOfKeyConfig(
                    privateKey, certificate, null);
        final SecurityTokenServiceConfig stsConfig =
            new SecurityTokenServiceConfig(
                    connConfig, _stsCertificates.getSigningCertificates(), 
                    _executorService, hokConfig);
        final SecurityTokenService stsClient =
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

        // The spec names delegateTo as the delegate and marks the token delegable.
        final TokenSpec tokenSpec = 
                createTokenSpec(tokenLifetimeSecs, audienceRestrictions, delegateTo);
        SamlToken delegatedToken = null;
        try {
            // Exchanges the existing token for a new one that follows the delegation spec, using
            // the holder-of-key configuration built above.
            delegatedToken = stsClient.acquireTokenByToken(token, tokenSpec);
        } finally {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                        "acquireDelegatedToken: Leaving (succeeded=%b)", 
                        delegatedToken != null));
            }
        }
        return delegatedToken;
    }

    @Override
    public SamlToken acquireActAsToken(SamlToken actAsToken, 
            X509Certificate certificate,
            Key privateKey, String[] audienceRestrictions, 
            long tokenLifetimeSecs) throws InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException {
        if (_log.isDebugEnabled()) {
            // A null actAsToken is logged as "null" rather than dereferenced.
            _log.debug(String.format("acquireActAsToken: Entering (actas=%s)",
                    actAsToken == null ? "null" : actAsToken.getSubjectNameId()));
        }
        final SecurityTokenServiceConfig.ConnectionConfig connConfig =
            new SecurityTokenServiceConfig.ConnectionConfig(_stsUrl, 
                    _stsCertificates.getSslCertificates(), _stsCertificates.getSslThumbprint());

        final SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
            new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
        final SecurityTokenServiceConfig stsConfig =
            new SecurityTokenServiceConfig(connConfig, _stsCertificates.getSigningCertificates(),
                    _executorService, hokConfig);
        final SecurityTokenService stsClient =
            DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);
        
        // Here the delegation spec is built from the act-as token, with the flag true, instead of
        // from a delegate name.
        final TokenSpec tokenSpec = 
                createTokenSpec(tokenLifetimeSecs, audienceRestrictions, 
                        new TokenSpec.DelegationSpec(actAsToken, true));
        SamlToken newToken = null;
        try {
            // Like acquireTokenByCertificate, no password is sent; the act-as token travels only
            // inside the token spec.
            newToken = stsClient.acquireTokenByCertificate(tokenSpec);
        } finally {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format(
                        "acquireActAsToken: Leaving (succeeded=%b)", 
                        newToken != null));
            }
        }
        return newToken;
    }
}

package com.vmware.cis.common.sso;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.security.Key;
import java.security.cert.X509Certificate;

/**
 * Interface representing different options to acquire tokens from SSO.
 */
public interface ClientHelper {
   /**
    * Obtains a holder-of-key SAML token.
    * 
    * @param clientBindingKey
    *            Certificate whose thumbprint will be included in the SAML token.
    * @param lifetimeInSeconds
    *            The token will be valid for length of
    *            time specified in seconds.
    * @return Holder-of-key SAML token.
    * @throws InvalidTokenException
    *            WS-Trust protocol exception.
    * @throws TokenRequestRejectedException
    *            WS-Trust protocol exception.
    * @throws CertificateValidationException
    *            Certificate validation exception.
    */
   SamlToken acquireHolderOfKeyToken(String stsUrl,
                                     char[] tokenRequest,
                                     X509Certificate clientBindingKey,
                                     Key signingKey,
                                     long lifetimeInSeconds) 
   throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;
   
   /**
    * Same as the overload above, plus X509SubjectNameDelegationList, which is passed along with
    * the holder-of-key request. The token binds to clientBindingKey, and signingKey signs the
    * request. lifetimeInSeconds is the requested validity in seconds. Throws InvalidTokenException
    * and TokenRequestRejectedException for WS-Trust protocol errors, and
    * CertificateValidationException when certificate validation fails.
    */
   SamlToken acquireHolderOfKeyToken(String stsUrl,
                                     char[] tokenRequest,
                                     X509Certificate clientBindingKey,
                                     Key signingKey,
                                     String[] X509SubjectNameDelegationList,
                                     long lifetimeInSeconds) 
   throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Based on the authentication method configured in the ClientHelper by the user
     * this would either obtain a bearer token by sending user and password or 
     * obtain a holder of key token by presenting a certificate whose binary data
     * (thumbprint) is embedded.
     *
     * A bearer token is returned when using user/password based authentication
     * otherwise a holder of key token is returned.
     *
     * @param lifetimeInSeconds
     *            The token will be valid for length of
     *            time specified in seconds.
     *
     * @return SAML token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireBearerToken(String stsUrl,
                                 char[] tokenRequest,
                                 long   lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
               CertificateValidationException;

    /**
     * Based on the authentication method configured in the ClientHelper by the user
     * this would either obtain a bearer token by sending user and password or 
     * obtain a holder of key token by presenting a certificate whose binary data
     * (thumbprint) is embedded.
     *
     * A bearer token is returned when using user/password based authentication
     * otherwise a holder of key token is returned.
     *
     * @param lifetimeInSeconds
     *            The token will be valid for length of
     *            time specified in seconds.
     *
     * @return SAML token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireBearerToken(String stsUrl,
                                 char[] tokenRequest,
                                 String[] X509SubjectNameDelegationList,
                                 long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Same as the char[] overloads above, with the password as a String.
     */
    SamlToken acquireHolderOfKeyToken(String userName, String password,
                                      X509Certificate clientBindingKey, Key signingKey,
                                      long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    SamlToken acquireHolderOfKeyToken(String userName, String password,
                                      X509Certificate clientBindingKey, Key signingKey,
                                      String[] X509SubjectNameDelegationList,
                                      long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    SamlToken acquireBearerToken(String userName, String password, long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    SamlToken acquireBearerToken(String userName, String password,
                                 String[] X509SubjectNameDelegationList,
                                 long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Obtain a holder of key token by presenting a certificate whose binary data
     * (thumbprint) is embedded.
     *
     * @param clientBindingKey
     *            HoK signing certificate.
     * @param signingKey
     *            Holder of key signing key.
     * @param lifetimeInSeconds
     *            The token will be valid for length of
     *            time specified in seconds.
     *
     * @return SAML token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireTokenByCertificate(X509Certificate clientBindingKey,
                                        Key signingKey,
                                        long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Obtain a holder of key token by presenting a certificate whose binary data
     * (thumbprint) is embedded.
     *
     * @param clientBindingKey
     *            HoK signing certificate.
     * @param signingKey
     *            Holder of key signing key.
     * @param lifetimeInSeconds
     *            The token will be valid for length of
     *            time specified in seconds.
     *
     * @return SAML token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireTokenByCertificate(X509Certificate clientBindingKey,
                                        Key signingKey,
                                        String[] X509SubjectNameDelegationList,
                                        long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Requests delegated token.
     *
     * @param actAsToken
     *             Delegation token.
     * @param actorSubjectName
     *               Actor subject name.
     * @param clientBindingKey
     *             Requested token holder certificate.
     * @param clientKey
     *             Requested token holder key.
     * @param lifetimeInSeconds
     *             Requested token lifetime.
     *
     * @return Delegated token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireDelegatedToken(SamlToken actAsToken,
                                    String  actorSubjectName,
                                    X509Certificate clientBindingKey,
                                    Key clientKey,
                                    String[] X509SubjectNameDelegationList,
                                    long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;

    /**
     * Based on certificate which is presented as part of token request.
     *
     * @param clientBindingKey
     *            HoK signing certificate.
     * @param signingKey
     *            Holder of key signing key.
     * @param lifetimeInSeconds
     *            The token will be valid for length of
     *            time specified in seconds.
     *
     * @return SAML token.
     *
     * @throws InvalidTokenException
     *               Request message was malformed or
     *               otherwise deemed invalid.
     * @throws TokenRequestRejectedException
     *               STS refuses token issuance due to
     *               bad credentials, internal errors or
     *               the like.
     * @throws CertificateValidationException
     *               Certificate validation exception.
     */
    SamlToken acquireActAsToken(SamlToken actAsToken,
                                X509Certificate clientBindingKey,
                                Key signingKey,
                                String[] X509SubjectNameDelegationList,
                                long lifetimeInSeconds)
    throws InvalidTokenException,TokenRequestRejectedException,
                CertificateValidationException;
}

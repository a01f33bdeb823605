package com.vmware.cis.license.server.common.sso;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.security.Key;
import java.security.cert.X509Certificate;

/**
 * Controls access to acquiring security tokens from the VMware SSO token Server (STS) by
 * different authentication methods.
 */
public interface ClientHelper {

   /**
    * Requests a Holder-Of-Key SAML token from the STS.
    * 
    * @param username UPN username of the subject to assert
    * @param password account's password
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Holder-Of-Key security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireHolderOfKeyToken(String username, char[] password, X509Certificate certificate,
         Key privateKey, long tokenLifetime)
         throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;

   /**
    * Requests a Holder-Of-Key SAML token from the STS.
    * 
    * @param username UPN username of the subject to assert
    * @param password account's password
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param delegateTo security domain identifiers representing the audience of the token, or
    *           {@code null} to get a regular (non-delegatable) token
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Holder-Of-Key security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireHolderOfKeyToken(String username, char[] password, X509Certificate certificate,
         Key privateKey, String[] delegateTo, long tokenLifetime)
         throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;

   /**
    * Requests a Bearer SAML token from the STS.
    * 
    * @param username UPN username of the subject to assert
    * @param password account's password
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Bearer security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireBearerToken(String username, char[] password, long tokenLifetime)
         throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;

   /**
    * Requests a Bearer SAML token from the STS.
    * 
    * @param username UPN username of the subject to assert
    * @param password account's password
    * @param delegateTo security domain identifiers representing the audience of the token, or
    *           {@code null} to get a regular (non-delegatable) token
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Bearer security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireBearerToken(String username, char[] password, String[] delegateTo,
         long tokenLifetime)
         throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;
   
   /**
    * Requests a Holder-Of-Key SAML token from the STS using client certificate authentication.
    * 
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Holder-Of-Key security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireTokenByCertificate(X509Certificate certificate,
      Key privateKey, long tokenLifetime)
      throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;

   /**
    * Requests a Holder-Of-Key SAML token from the STS using client certificate authentication.
    * 
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param delegateTo security domain identifiers representing the audience of the token, or
    *           {@code null} to get a regular (non-delegatable) token
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A SAML Holder-Of-Key security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireTokenByCertificate(X509Certificate certificate,
      Key privateKey, String[] delegateTo, long tokenLifetime)
      throws InvalidTokenException, TokenRequestRejectedException, CertificateValidationException;

   /**
    * Requests a delegated Holder-Of-Key SAML token from the STS.
    * 
    * @param token active SAML2 token that asserts the subject identity, i.e. its principal is used
    *           as a subject assertion in the delegated token being acquired.
    * @param principalName name of the principal the token is requested for
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param audience the security domain identifiers representing the audience of the delegated
    *           token, or {@code null} to create a regular (non-delegatable) token
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A Holder-Of-Key SAML security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireDelegatedToken(SamlToken token, String principalName,
         X509Certificate certificate, Key privateKey, String[] audience, long tokenLifetime)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException;

   /**
    * Gets an actAs Holder-Of-Key SAML token.
    * 
    * @param idmToken active SAML token issued by IDM
    * @param certificate subject certificate
    * @param privateKey certificate's private key
    * @param delegates for which subjects token will be issued (delegation case)
    * @param tokenLifetime Lifetime in milliseconds to request for the token being acquired. The
    *           actual lifetime granted by the STS may differ.
    * @return A Holder-Of-Key SAML security token.
    * @throws InvalidTokenException if the SAML token returned from the server is invalid and/or
    *            cannot be parsed
    * @throws TokenRequestRejectedException if the request was declined due to invalid request
    *            credentials
    * @throws CertificateValidationException if the STS certificate is invalid
    */
   SamlToken acquireActAsToken(SamlToken idmToken, X509Certificate certificate,
         Key privateKey, String[] delegates, long tokenLifetime) throws InvalidTokenException,
         TokenRequestRejectedException, CertificateValidationException;
}

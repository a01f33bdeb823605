// Stand-in for the sign-in service STS client implementation (outside code).
package com.vmware.vim.sso.client.impl;

import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Posts token requests to the STS stand-in and checks the tokens it answers with.
 */
public class SecurityTokenServiceImpl implements SecurityTokenService {
   private final SecurityTokenServiceConfig _config;

   public SecurityTokenServiceImpl(SecurityTokenServiceConfig config) {
      if (config == null || config.getConnectionConfig() == null
            || config.getConnectionConfig().getURL() == null) {
         throw new IllegalArgumentException("STS client needs a connection configuration");
      }
      _config = config;
   }

   @Override
   public SamlToken acquireToken(String userName, String password, TokenSpec tokenSpec)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException {
      Map<String, Object> req = request("password", tokenSpec);
      req.put("user", userName);
      req.put("password", password);
      return send(req);
   }

   @Override
   public SamlToken acquireTokenByCertificate(TokenSpec tokenSpec) throws InvalidTokenException,
         TokenRequestRejectedException, CertificateValidationException {
      if (_config.getHolderOfKeyConfig() == null) {
         throw new TokenRequestRejectedException(
               "Signing in by certificate needs a holder-of-key configuration");
      }
      return send(request("certificate", tokenSpec));
   }

   @Override
   public SamlToken acquireTokenByToken(SamlToken token, TokenSpec tokenSpec)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException {
      if (token == null) {
         throw new InvalidTokenException("No token to exchange");
      }
      Map<String, Object> req = request("token", tokenSpec);
      req.put("token", token.toXml());
      return send(req);
   }

   private Map<String, Object> request(String grant, TokenSpec spec) {
      Map<String, Object> req = new LinkedHashMap<String, Object>();
      req.put("grant", grant);
      req.put("timestamp", System.currentTimeMillis());
      req.put("lifetime", spec.getTokenLifetime());
      req.put("audience", new ArrayList<String>(spec.getAudienceRestriction()));
      TokenSpec.DelegationSpec delegation = spec.getDelegationSpec();
      req.put("delegable", delegation.isDelegable());
      req.put("delegateTo", delegation.getDelegateTo());
      req.put("actAs", delegation.getActAsToken() != null
            ? delegation.getActAsToken().toXml() : null);
      return req;
   }

   private SamlToken send(Map<String, Object> req) throws InvalidTokenException,
         TokenRequestRejectedException, CertificateValidationException {
      SecurityTokenServiceConfig.ConnectionConfig conn = _config.getConnectionConfig();
      SecurityTokenServiceConfig.HolderOfKeyConfig hok = _config.getHolderOfKeyConfig();
      Map<String, String> headers = new HashMap<String, String>();
      String body;
      try {
         // This stub sends the token request as a JSON body over HTTP POST, unlike the library's
         // client, which sends a WS-Trust SOAP request to the STS.
         body = SsoWire.JSON.writeValueAsString(req);
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
      // In this stub, holder-of-key proof is an RSA signature over the JSON body plus the
      // certificate, both sent as request headers, unlike the library's client, which signs the
      // SOAP message with WS-Security.
      if (hok != null) {
         if (!(hok.getPrivateKey() instanceof PrivateKey) || hok.getCertificate() == null) {
            throw new CertificateValidationException(
                  "Holder-of-key configuration needs a private key and its certificate");
         }
         try {
            headers.put(SsoWire.HDR_SIGNATURE,
                  SsoWire.sign(body, (PrivateKey) hok.getPrivateKey()));
         } catch (GeneralSecurityException e) {
            throw new CertificateValidationException("Cannot sign with the holder-of-key key", e);
         }
         headers.put(SsoWire.HDR_CERTIFICATE, SsoWire.encodeCertificate(hok.getCertificate()));
      }

      SsoWire.Response resp;
      try {
         resp = SsoWire.post(conn.getURL(), body, headers,
               SsoWire.pinned(conn.getTrustedRootCertificates(), conn.getSslThumbprint()));
      } catch (SSLException e) {
         throw new CertificateValidationException(
               "The STS certificate is not trusted: " + e.getMessage(), e);
      } catch (IOException e) {
         throw new ServerCommunicationException(
               "Cannot reach the STS at " + conn.getURL() + ": " + e.getMessage(), e);
      }
      if (resp.status == 200) {
         // without STS signing certificates, tokens are checked against the connection's roots
         return DefaultTokenFactory.createToken(resp.body, _config.getTrustedRootCertificates() != null
               ? _config.getTrustedRootCertificates() : conn.getTrustedRootCertificates());
      }
      if (SsoWire.FAULT_REJECTED.equals(resp.fault)) {
         throw new TokenRequestRejectedException(resp.body);
      }
      if (SsoWire.FAULT_INVALID_TOKEN.equals(resp.fault)) {
         throw new InvalidTokenException(resp.body);
      }
      if (SsoWire.FAULT_TIME.equals(resp.fault)) {
         throw new TimeSynchronizationException(resp.body);
      }
      throw new ServerCommunicationException(
            "STS answered " + resp.status + ": " + resp.body);
   }
}

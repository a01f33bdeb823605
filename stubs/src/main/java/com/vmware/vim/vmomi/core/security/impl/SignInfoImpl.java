// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.core.security.impl.SignInfoImpl (outside code).
package com.vmware.vim.vmomi.core.security.impl;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * The SAML token a stub presents with its calls, and for a holder-of-key token the private key
 * that signs each request. A null key means a bearer token.
 */
public class SignInfoImpl {
   private final PrivateKey _privateKey;
   private final String _samlTokenXml;

   public SignInfoImpl(PrivateKey privateKey, SamlToken samlToken) {
      this(privateKey, samlToken.toXml());
   }

   public SignInfoImpl(PrivateKey privateKey, String samlTokenXml) {
      _privateKey = privateKey;
      _samlTokenXml = samlTokenXml;
   }

   public PrivateKey getPrivateKey() {
      return _privateKey;
   }

   public String getSamlTokenXml() {
      return _samlTokenXml;
   }
}

// Stand-in for the API gateway token management type com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx (outside code).
package com.vmware.vcenter.apigw.api.sso.tokenmgmt;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;
import java.util.Optional;

/** A SAML token with the private key that confirms it, if it has one (holder-of-key). */
public interface SamlTokenEx {
   SamlToken getToken();

   Optional<PrivateKey> getPrivateKey();
}

// Stand-in for the API gateway token management interface com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider (outside code).
package com.vmware.vcenter.apigw.api.sso.tokenmgmt;

import com.vmware.vcenter.apigw.api.sso.SsoDomain;

/** Hands out the caller's SAML token for an SSO domain. */
public interface TokenProvider {
   SamlTokenEx getSamlToken(SsoDomain ssoDomain);
}

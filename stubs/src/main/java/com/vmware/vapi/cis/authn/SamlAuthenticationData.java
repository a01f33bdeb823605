// Stand-in for the vAPI SAML authentication data com.vmware.vapi.cis.authn.SamlAuthenticationData (outside code).
package com.vmware.vapi.cis.authn;

import com.vmware.vim.sso.client.SamlToken;

/**
 * The SAML token a call was made with, as verified on the server by the JSON signature
 * verification processor.
 */
public class SamlAuthenticationData {
    private final SamlToken samlToken;

    public SamlAuthenticationData(SamlToken samlToken) {
        this.samlToken = samlToken;
    }

    /** @return the verified token, null when the call carried none or it did not verify */
    public SamlToken getSamlToken() {
        return samlToken;
    }
}

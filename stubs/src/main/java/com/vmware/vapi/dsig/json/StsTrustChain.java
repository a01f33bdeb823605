// Stand-in for the vAPI SAML signature trust source com.vmware.vapi.dsig.json.StsTrustChain (outside code).
package com.vmware.vapi.dsig.json;

import java.security.cert.X509Certificate;

/**
 * The STS signing certificates that tokens presented to a vAPI server must be signed with.
 */
public interface StsTrustChain {

    X509Certificate[] getStsTrustChain();
}

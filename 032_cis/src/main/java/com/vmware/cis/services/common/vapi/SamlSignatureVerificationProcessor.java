/*
 * Verifies request signatures with a JSON verification processor whose trust chain comes from the
 * STS certificate manager. If the metadata's security_context map holds a saml_error after the
 * first pass, it refetches the certificates and verifies the same request again, returning that
 * second result.
 */
package com.vmware.cis.services.common.vapi;

import com.vmware.cis.services.common.sso.StsCertManager;
import com.vmware.vapi.cis.authn.json.JsonSignatureVerificationProcessor;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vapi.protocol.RequestProcessor;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * Processor for saml signature fetching and verification
 */
class SamlSignatureVerificationProcessor implements RequestProcessor {

    private final StsCertManager _stsCertManager;
    private final JsonSignatureVerificationProcessor _json;

    public SamlSignatureVerificationProcessor(StsCertManager stsCertManager) {
        _stsCertManager = stsCertManager;
        // The trust chain asks the manager for its certificates on every lookup, so a refetch
        // affects later verifications without rebuilding the processor.
        _json = new JsonSignatureVerificationProcessor(new StsTrustChain() {

            @Override
            public X509Certificate[] getStsTrustChain() {
                List<X509Certificate> tmp = _stsCertManager.getStsCertificates();
                return tmp.toArray(new X509Certificate[tmp.size()]);
            }
        });
    }

    /**
     * Call the signature verification of JSON and patch with a sync refresh in
     * case of a signature verification error (due to mismatched certificate
     * set).
     */
    @Override
    public byte[] process(byte[] request, Map<String, Object> metadata,
            Request vapiRequest) {
        byte[] result = _json.process(request, metadata, vapiRequest);

        @SuppressWarnings("unchecked")
        Map<String, Object> authnData = (Map<String, Object>) metadata
                .get("security_context");
        if ((authnData != null) && (authnData.get("saml_error") != null)) {
            // With StsCertManagerImpl this call blocks until the fetch thread completes, so the
            // retry uses the refreshed certificates.
            _stsCertManager.refetchStsCertificates();
            // There is only one retry, and its result is returned even if verification fails
            // again.
            result = _json.process(request, metadata, vapiRequest);
        }
        return result;
    }
}

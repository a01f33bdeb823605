// Stand-in for the vAPI SAML request verifier with retry com.vmware.vapi.cis.authn.json.RetryJsonSignatureVerificationProcessor (outside code).
package com.vmware.vapi.cis.authn.json;

import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vapi.protocol.RequestProcessor;

import java.util.Map;

/**
 * Verifies a call's SAML token like JsonSignatureVerificationProcessor; when that fails it waits
 * the retry delay and verifies once more against the trust chain as it is then.
 */
public class RetryJsonSignatureVerificationProcessor implements RequestProcessor {
    private final JsonSignatureVerificationProcessor processor;
    private final long retryDelayMs;

    public RetryJsonSignatureVerificationProcessor(StsTrustChain trustChain, long retryDelayMs) {
        this.processor = new JsonSignatureVerificationProcessor(trustChain);
        this.retryDelayMs = retryDelayMs;
    }

    @Override
    public byte[] process(byte[] request, Map<String, Object> metadata, Request vapiRequest) {
        byte[] result = processor.process(request, metadata, vapiRequest);
        @SuppressWarnings("unchecked")
        Map<String, Object> security = (Map<String, Object>) metadata.get("security_context");
        if (security != null && security.get(SecurityContextFactory.SAML_ERROR_KEY) != null) {
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return result;
            }
            result = processor.process(request, metadata, vapiRequest);
        }
        return result;
    }
}

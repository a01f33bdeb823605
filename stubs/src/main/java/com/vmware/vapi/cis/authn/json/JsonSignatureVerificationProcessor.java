// Stand-in for the vAPI SAML request verifier com.vmware.vapi.cis.authn.json.JsonSignatureVerificationProcessor (outside code).
package com.vmware.vapi.cis.authn.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vapi.protocol.RequestProcessor;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/**
 * Checks the SAML token of a call (schemes saml_hok_token and saml_bearer_token): the token must be
 * signed by one of the trust chain's certificates and valid now; for a holder-of-key token the
 * request (its JSON with the {@code signature} property left out) must be signed by the holder's
 * key (SHA256withRSA, base64 in {@code signature}). The outcome goes into the metadata's
 * {@code security_context}: the token under {@code samlToken}, or the reason under
 * {@code saml_error}. Calls of other schemes pass untouched.
 */
public class JsonSignatureVerificationProcessor implements RequestProcessor {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final StsTrustChain trustChain;

    public JsonSignatureVerificationProcessor(StsTrustChain trustChain) {
        this.trustChain = trustChain;
    }

    @Override
    public byte[] process(byte[] request, Map<String, Object> metadata, Request vapiRequest) {
        @SuppressWarnings("unchecked")
        Map<String, Object> security = (Map<String, Object>) metadata.get("security_context");
        Object scheme = security != null ? security.get("authn_scheme_id") : null;
        if (!SecurityContextFactory.SAML_HOK_SCHEME_ID.equals(scheme)
                && !SecurityContextFactory.SAML_BEARER_SCHEME_ID.equals(scheme)) {
            return request;
        }
        security.remove(SecurityContextFactory.SAML_TOKEN_KEY);
        security.remove(SecurityContextFactory.SAML_ERROR_KEY);
        try {
            Object tokenXml = security.get(SecurityContextFactory.TOKEN_KEY);
            if (tokenXml == null) {
                throw new GeneralSecurityException("The call carries no token");
            }
            SamlToken token = DefaultTokenFactory.createToken(tokenXml.toString(), trustChain.getStsTrustChain());
            if (SecurityContextFactory.SAML_HOK_SCHEME_ID.equals(scheme)) {
                verifySignature(request, token, security.get(SecurityContextFactory.SIGNATURE_KEY));
            }
            security.put(SecurityContextFactory.SAML_TOKEN_KEY, token);
        } catch (Exception e) {
            security.put(SecurityContextFactory.SAML_ERROR_KEY, String.valueOf(e.getMessage()));
        }
        return request;
    }

    private static void verifySignature(byte[] request, SamlToken token, Object signature)
            throws GeneralSecurityException, IOException {
        if (token.getConfirmationCertificate() == null) {
            throw new GeneralSecurityException("A bearer token cannot sign requests");
        }
        if (signature == null) {
            throw new GeneralSecurityException("The request is not signed");
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(token.getConfirmationCertificate().getPublicKey());
        verifier.update(signedContent(request));
        if (!verifier.verify(Base64.getDecoder().decode(signature.toString()))) {
            throw new GeneralSecurityException("The request signature does not verify");
        }
    }

    /** The request as the client signed it: its JSON without the signature property. */
    private static byte[] signedContent(byte[] request) throws IOException {
        JsonNode tree = MAPPER.readTree(request);
        JsonNode security = tree.path("securityContext");
        if (security instanceof ObjectNode) {
            ((ObjectNode) security).remove(SecurityContextFactory.SIGNATURE_KEY);
        }
        return MAPPER.writeValueAsBytes(tree);
    }
}

/*
 * Runs vAPI JSON signature verification and, if it records a SAML error, refreshes the STS
 * certificate chain once and verifies again. The wrapped processor holds the same trust-chain
 * object, so the refetch changes the certificates used on the retry.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.sso;

import com.vmware.vapi.cis.authn.json.JsonSignatureVerificationProcessor;
import com.vmware.vapi.protocol.RequestProcessor;

import java.util.Map;

public class SamlSignatureVerificationProcessor implements RequestProcessor {

   private final AdminClientStsTrustChain _adminClientStsTrustChain;
   private final JsonSignatureVerificationProcessor _jsonSignatureVerificationProcessor;

   public SamlSignatureVerificationProcessor(
         AdminClientStsTrustChain adminClientStsTrustChain) {
      this._adminClientStsTrustChain = adminClientStsTrustChain;
      this._jsonSignatureVerificationProcessor
      = new JsonSignatureVerificationProcessor(this._adminClientStsTrustChain);
   }

   @Override
   public byte[] process(byte[] request, Map<String, Object> metadata, Request vapiRequest) {
      byte[] result = _jsonSignatureVerificationProcessor.process(request, metadata, vapiRequest);

      // Refetch the trust chain if signature verification error has occurred
      @SuppressWarnings("unchecked")
      Map<String, Object> authnData = (Map<String, Object>) metadata.get("security_context");
      // Only a non-null saml_error entry triggers the retry; a missing security_context map keeps
      // the first result. The retry happens at most once per request, so its result is returned
      // even if it also fails.
      if (authnData != null && authnData.get("saml_error") != null) {
         _adminClientStsTrustChain.refetchStsCertChain();
         result = _jsonSignatureVerificationProcessor.process(request, metadata, vapiRequest);
      }

      return result;
   }
}

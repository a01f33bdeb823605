package com.vmware.cis.license.subscription.managment.server.vapi.sso;

import com.vmware.vapi.cis.authn.json.RetryJsonSignatureVerificationProcessor;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vapi.protocol.RequestProcessor;

import java.util.Map;

/**
 * Creates, on first use, a signature verification processor that retries
 * with a delay when verifying the incoming request against the STS trust chain.
 */
public class LazyLoadedRequestProcessor implements RequestProcessor {
   private final StsTrustChain _stsTrustChain;
   private final long _retryDelayMs;
   /**
    * Null until the first call to process, which creates it.
    */
   private RequestProcessor requestProcessor;

   public LazyLoadedRequestProcessor(StsTrustChain trustChain, long retryDelayMs) {
      _stsTrustChain = trustChain;
      _retryDelayMs = retryDelayMs;
   }

   @Override
   public byte[] process(byte[] request, Map<String, Object> metadata, Request vapiRequest) {
      if (requestProcessor == null) {
         // Created on first use with the trust chain and retry delay given to the constructor,
         // passed through unchanged.
         requestProcessor = new RetryJsonSignatureVerificationProcessor(_stsTrustChain, _retryDelayMs);
      }

      // All requests go through the one processor created above.
      return requestProcessor.process(request, metadata, vapiRequest);
   }
}

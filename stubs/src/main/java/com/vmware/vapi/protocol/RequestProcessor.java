// Stand-in for the vAPI request hook com.vmware.vapi.protocol.RequestProcessor (outside code).
package com.vmware.vapi.protocol;

import java.util.Map;

/**
 * Sees (and may rewrite) the raw bytes of each request before the server decodes it. The
 * metadata map holds {@code security_context}: the request's security properties as a
 * {@code Map<String, Object>}, which a processor may change (e.g. add {@code saml_error}).
 */
public interface RequestProcessor {

    byte[] process(byte[] request, Map<String, Object> metadata, Request vapiRequest);

    /**
     * The decoded request as far as the server knows it before processing.
     */
    interface Request {

        String getServiceId();

        String getOperationId();
    }
}

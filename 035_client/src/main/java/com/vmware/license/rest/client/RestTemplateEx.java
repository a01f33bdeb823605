package com.vmware.license.rest.client;

import org.springframework.web.client.RestTemplate;

/**
 * Extended class of {@link RestTemplate}.
 * Built-in features:
 * - Connect timeout
 * - Read timeout
 * - Proxy client
 */
abstract class RestTemplateEx extends RestTemplate {
    /**
     * Each subclass stores the timeout on its own request factory; RestServiceClient calls this
     * around every request.
     */
    abstract void setReadTimeout(int timeout);
}

/*
 * A non-null ProxyConfiguration selects the HttpClient-based proxy template, and null selects the
 * plain connection template. Both get the same connect timeout.
 */
package com.vmware.license.rest.client;

/**
 * Creates an instance of {@link RestTemplate}.
 *
 * @see RestTemplateEx
 */
public class RestTemplateExFactory {

    public static RestTemplateEx createRestTemplateEx(int connectTimeoutInMs, ProxyConfiguration proxyConfiguration) {
        RestTemplateEx newInstance;
        if (proxyConfiguration != null) {
            newInstance = new ProxyRestTemplateEx(connectTimeoutInMs, proxyConfiguration);
        } else {
            newInstance = new SimpleRestTemplateEx(connectTimeoutInMs);
        }
        return newInstance;
    }

}

/*
 * Builds a RestTemplate on Spring's SimpleClientHttpRequestFactory, which opens plain JDK
 * HttpURLConnection connections, and sets the connect timeout once.
 */
package com.vmware.license.rest.client;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Extended class of {@link RestTemplate}.
 * Built-in features:
 * - Connect timeout
 * - Read timeout
 */
class SimpleRestTemplateEx extends RestTemplateEx {

    SimpleRestTemplateEx(int connectTimeoutInMs) {
        SimpleClientHttpRequestFactory httpRequestFactory = new SimpleClientHttpRequestFactory();
        httpRequestFactory.setConnectTimeout(connectTimeoutInMs);
        setRequestFactory(httpRequestFactory);
    }

    @Override
    void setReadTimeout(int timeout) {
        // This changes the factory installed by the constructor, so the new value applies to
        // connections opened afterwards. The cast fails if another factory type is set.
        SimpleClientHttpRequestFactory httpRequestFactory = getSimpleClientHttpRequestFactory();
        httpRequestFactory.setReadTimeout(timeout);
    }

    private SimpleClientHttpRequestFactory getSimpleClientHttpRequestFactory() {
        return (SimpleClientHttpRequestFactory) super.getRequestFactory();
    }
}

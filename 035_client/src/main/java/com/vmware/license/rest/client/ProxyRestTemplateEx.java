/*
 * Builds a RestTemplate whose requests run through an Apache HttpClient sent via the configured
 * proxy. It adds proxy credentials only when both username and password are set. The constructor
 * fixes the connect timeout and installs the client. setReadTimeout later changes the read timeout
 * on that same request factory, so the factory set here must stay in place.
 */
package com.vmware.license.rest.client;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Extended class of {@link RestTemplate}.
 * Built-in features:
 * - Connect timeout
 * - Read timeout
 * - Proxy client
 */
class ProxyRestTemplateEx extends RestTemplateEx {

    ProxyRestTemplateEx(int connectTimeoutInMs, ProxyConfiguration proxyConfiguration) {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        httpRequestFactory.setConnectTimeout(connectTimeoutInMs);
        HttpClient proxyHttpClient = buildProxyHttpClient(proxyConfiguration);
        httpRequestFactory.setHttpClient(proxyHttpClient);
        setRequestFactory(httpRequestFactory);
    }

    @Override
    void setReadTimeout(int timeout) {
        // The cast only holds while the factory installed by the constructor is still the one set.
        HttpComponentsClientHttpRequestFactory httpRequestFactory = getHttpRequestFactory();
        httpRequestFactory.setReadTimeout(timeout);
    }

    private HttpComponentsClientHttpRequestFactory getHttpRequestFactory() {
        return (HttpComponentsClientHttpRequestFactory) super.getRequestFactory();
    }

    private static HttpClient buildProxyHttpClient(ProxyConfiguration proxyConfiguration) {
        // This host is the proxy, not the target server, which comes from each request's URL.
        HttpHost proxyHttpHost = new HttpHost(proxyConfiguration.getHost(), proxyConfiguration.getPort(),
                proxyConfiguration.getScheme());
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        httpClientBuilder.setProxy(proxyHttpHost);
        if (proxyConfiguration.hasCredentials()) {
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // The credentials are scoped to the proxy's host and port only.
            credentialsProvider.setCredentials(new AuthScope(proxyConfiguration.getHost(), proxyConfiguration.getPort()),
                    new UsernamePasswordCredentials(proxyConfiguration.getUsername(), proxyConfiguration.getPassword()));
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }
        return httpClientBuilder.build();
    }
}

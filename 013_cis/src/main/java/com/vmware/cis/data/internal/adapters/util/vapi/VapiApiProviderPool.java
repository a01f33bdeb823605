package com.vmware.cis.data.internal.adapters.util.vapi;

import com.vmware.vapi.core.ApiProvider;

/**
 * A collection of API providers
 */
public interface VapiApiProviderPool extends AutoCloseable {
   /**
    * Returns the API provider associated with the given transport name
    *
    * @param transportName The transport name
    * @return The API provider
    */
   ApiProvider getApiProvider(String transportName);
}

package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Interface class to be used for the implementation of the service
 *
 * @see Usage
 */
@ProviderFor(UsageApiInterface.class)
public interface UsageProvider extends Service, UsageTypes {
    /**
     * Service method (Asynchronous model).
     */
    void list(
        AsyncContext<java.util.List<UsageTypes.Summary>> ac
        );
    /**
     * Service method (Asynchronous model).
     */
    void batchDelete(
        java.util.List<String> usageRecords
        ,
        AsyncContext<Void> ac
        );
}

package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;

/**
 * Interface class to be used for the implementation of the service
 *
 * @see Usage
 */
@ProviderFor(UsageSyncApiInterface.class)
public interface UsageSyncProvider extends Service, UsageTypes {
    /**
     * Service method.
     */
    java.util.List<UsageTypes.Summary> list(
        com.vmware.vapi.bindings.server.InvocationContext __invocationContext
    );
    /**
     * Service method.
     */
    void batchDelete(
        java.util.List<String> usageRecords
        ,
        com.vmware.vapi.bindings.server.InvocationContext __invocationContext
        );
}

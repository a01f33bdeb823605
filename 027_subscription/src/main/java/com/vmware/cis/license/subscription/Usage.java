package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client view of the usage service, implemented by UsageStub. Each operation comes as a blocking
 * call and a callback form, each with and without an InvocationConfig.
 */
public interface Usage extends Service, UsageTypes {

    /**
     * Lists the stored usage records.
     *
     * @throws com.vmware.vapi.std.errors.Error           if internal server error occurs
     * @throws com.vmware.vapi.std.errors.Unauthenticated if no authentication data is provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized    if the user is not authorized.
     */
    java.util.List<UsageTypes.Summary> list();

    java.util.List<UsageTypes.Summary> list(InvocationConfig ctx);

    void list(AsyncCallback<java.util.List<UsageTypes.Summary>> asyncCB);

    void list(AsyncCallback<java.util.List<UsageTypes.Summary>> asyncCB, InvocationConfig invocationConfig);

    /**
     * Deletes the given usage records.
     *
     * @param usageRecords IDs of the usage records to delete.
     * @throws com.vmware.vapi.std.errors.Unauthenticated if no authentication data is provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized    if the user is not authorized.
     */
    void batchDelete(java.util.List<String> usageRecords);

    void batchDelete(java.util.List<String> usageRecords, InvocationConfig ctx);

    void batchDelete(java.util.List<String> usageRecords, AsyncCallback<Void> asyncCB);

    void batchDelete(java.util.List<String> usageRecords, AsyncCallback<Void> asyncCB,
            InvocationConfig invocationConfig);
}

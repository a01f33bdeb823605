package com.vmware.cis.data.provider.metadata.vapi;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * The SchemaProvider interface should be implemented in order to define the
 * java backed vAPI operations for the service interface:
 * com.vmware.cis.data.provider.metadata.schema.
 * It is used to implement the following operations: get
 */
@ProviderFor(SchemaApiInterface.class)
public interface SchemaProvider
        extends Service, SchemaTypes {
    /**
     * Implementation of the java backed vAPI operation: get.
     * @param ctx the asynchronous operation context
     */
    void get(
        AsyncContext<SchemaTypes.SchemaInfo> ctx);

}

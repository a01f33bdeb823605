package com.vmware.cis.data.provider.metadata.vapi;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * The SchemaSyncProvider interface should be implemented in order to define
 * the java backed vAPI operations for the service interface:
 * com.vmware.cis.data.provider.metadata.schema.
 * It is used to implement the following operations: get
 */
@ProviderFor(SchemaSyncApiInterface.class)
public interface SchemaSyncProvider
        extends Service, SchemaTypes {
    /**
     * Implementation of the java backed vAPI operation: get.
     * @param ctx the synchronous operation context
     * @return the result of the operation
     */
    SchemaTypes.SchemaInfo get(InvocationContext ctx);

}

package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * Blocking contract: the returned SchemaInfo becomes the method result, and a thrown
 * RuntimeException is turned into an error result by SchemaSyncApiInterface.
 */
public interface SchemaSyncProvider extends Service, SchemaTypes {

    /**
     * Returns the schema information of the models.
     */
    public SchemaInfo get(
                InvocationContext invocationContext);

}

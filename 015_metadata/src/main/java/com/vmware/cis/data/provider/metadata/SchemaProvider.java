package com.vmware.cis.data.provider.metadata;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Asynchronous contract: the result or error is delivered through asyncContext, not through the
 * return of get.
 */
public interface SchemaProvider extends Service, SchemaTypes {

    /**
     * Returns the schema information of the models.
     *
     * @param asyncContext Asynchronous Context
     */
     public void get(
                AsyncContext<SchemaTypes.SchemaInfo> asyncContext);

}

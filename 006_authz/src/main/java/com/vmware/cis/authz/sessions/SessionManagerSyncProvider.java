package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * Interface represents a provider implementation for session_manager service.
 */
public interface  SessionManagerSyncProvider extends
        Service, SessionManagerTypes {

    /**
     * 
     * @param ctx  execution context
     */
     char [] create(InvocationContext ctx);

    /**
     * 
     * @param ctx  execution context
     */
     void delete(InvocationContext ctx);

    /**
     * Do heartbeat
     * @param ctx  execution context
     */
     void keepAlive(InvocationContext ctx);
}

package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Interface represents a provider implementation for session_manager service.
 */
public interface  SessionManagerProvider extends
        Service, SessionManagerTypes {

    /**
     * 
     * @param ctx  async context
     */
    void create(AsyncContext<char []> ctx);

    /**
     * 
     * @param ctx  async context
     */
    void delete(AsyncContext<Void> ctx);

    /**
     * Do heartbeat
     * @param ctx  async context
     */
    void keepAlive(AsyncContext<Void> ctx);
}

/*
 * Declares the asynchronous server-side contract for the LDU operations: an implementation
 * receives each call's arguments and reports its result, void completion or error through the
 * given AsyncContext instead of returning it.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.AsyncContext;

public interface LDUProvider extends com.vmware.vapi.bindings.Service, LDUTypes {

    public void get(java.lang.String lduId,
            AsyncContext<com.vmware.cis.component.LDUTypes.Info> asyncContext);

    public void list(java.lang.String siteId,
            AsyncContext<java.util.List<com.vmware.cis.component.LDUTypes.Info>> asyncContext);

    public void attach(java.lang.String siteId, AsyncContext<java.lang.Void> asyncContext);

    public void delete(java.lang.String lduId, AsyncContext<java.lang.Void> asyncContext);

    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec,
            AsyncContext<java.lang.Void> asyncContext);
}

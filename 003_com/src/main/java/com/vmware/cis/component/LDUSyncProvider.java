/*
 * Declares the blocking provider contract for the LDU operations. Each method gets the call's
 * InvocationContext and either returns its result or throws, and LDUSyncApiInterface turns those
 * returns and runtime exceptions into vAPI results.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;

public interface LDUSyncProvider extends com.vmware.vapi.bindings.Service, LDUTypes {

    public com.vmware.cis.component.LDUTypes.Info get(java.lang.String lduId,
            InvocationContext invocationContext);

    public java.util.List<com.vmware.cis.component.LDUTypes.Info> list(
            java.lang.String siteId, InvocationContext invocationContext);

    public void attach(java.lang.String siteId, InvocationContext invocationContext);

    public void delete(java.lang.String lduId, InvocationContext invocationContext);

    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec,
            InvocationContext invocationContext);
}

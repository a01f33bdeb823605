// Stand-in for the vAPI CIS session provider interface com.vmware.cis.SessionSyncProvider (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * Server side of the <code>com.vmware.cis.session</code> service: create a session for the
 * caller's credentials (returns its id), delete or describe the session of the call.
 */
public interface SessionSyncProvider extends Service, SessionTypes {

    char[] create(InvocationContext invocationContext);

    void delete(InvocationContext invocationContext);

    Info get(InvocationContext invocationContext);
}

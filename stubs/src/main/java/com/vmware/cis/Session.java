// Stand-in for the vAPI CIS session client interface com.vmware.cis.Session (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client view of <code>com.vmware.cis.session</code>: create a session with the credentials of
 * the call (returns its id), delete or describe the session the call is made in.
 */
public interface Session extends Service, SessionTypes {

    char[] create(InvocationConfig config);

    void create(AsyncCallback<char[]> callback, InvocationConfig config);

    void delete(InvocationConfig config);

    Info get(InvocationConfig config);
}

package com.vmware.vcenter.host;

import com.vmware.vapi.bindings.Service;

/**
 * Client side of the <code>com.vmware.vcenter.host.tags</code> interface.
 */
public interface Tags extends Service {
}

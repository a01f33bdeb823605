package com.vmware.vcenter.vm;

import com.vmware.vapi.bindings.Service;

/**
 * Client side of the <code>com.vmware.vcenter.vm.tags</code> interface.
 */
public interface Tags extends Service {
}

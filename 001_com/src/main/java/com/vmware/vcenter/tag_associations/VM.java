package com.vmware.vcenter.tag_associations;

import com.vmware.vapi.bindings.Service;

/**
 * Client side of the <code>com.vmware.vcenter.tag_associations.VM</code> interface.
 */
public interface VM extends Service {
}

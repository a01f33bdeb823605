package com.vmware.vcenter.tag_associations;

import com.vmware.vapi.bindings.Service;

/**
 * Client side of the <code>com.vmware.vcenter.tag_associations.host</code> interface.
 */
public interface Host extends Service {
}

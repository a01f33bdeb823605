// Stand-in for the storage policy (PBM) binding managed object com.vmware.vim.binding.pbm.ServiceInstance (outside code).
package com.vmware.vim.binding.pbm;

import com.vmware.vim.binding.vmodl.ManagedObject;

/** The root of the storage policy server's objects ("PbmServiceInstance"). */
public interface ServiceInstance extends ManagedObject {
   /** The property "content". */
   ServiceInstanceContent getContent();
}

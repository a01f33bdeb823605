/*
 * Declares a HostNetwork query model that adds one derived property: the virtual apps reachable
 * from a host network.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

@QueryModel("HostNetwork")
public class HostNetworkExtendedDataModel {

    /**
     * The two relationship hops run in order: from the network to its virtual machines, then to
     * each machine's parent vApp. An array holds the results.
     */
    @Property("VirtualApp/@modelKey")
    @Relationship(
            {
                    "HostNetwork/vm",
                    "VirtualMachine/parentVApp"
            }
    )
    public ManagedObjectReference[] vapp;
}

package com.vmware.cis.data.provider.vcenter;

import com.vmware.cis.data.provider.DataProvider;

/**
 * Creates an additional data provider for one vCenter instance.
 */
public interface VcenterDataProviderFactory {

   /**
    * @param vcGuid the instance id of the vCenter.
    * @return the provider, or null when there is none for this vCenter.
    */
   DataProvider getDataProviderForVcenter(String vcGuid);
}

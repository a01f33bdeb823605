// Stand-in for the storage policy (PBM) binding managed object com.vmware.vim.binding.pbm.placement.PlacementSolver (outside code).
package com.vmware.vim.binding.pbm.placement;

import com.vmware.vim.binding.pbm.fault.PBMFault;
import com.vmware.vim.binding.vmodl.ManagedObject;

/** Matches storage policies with the places that satisfy them. */
public interface PlacementSolver extends ManagedObject {
   /** For each policy, the given hubs compatible with it. */
   ProfileToDatastoreInfo[] getProfileToCompatibleDatastores(PlacementHub[] hubsToSearch) throws PBMFault;
}

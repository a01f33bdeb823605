// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.ServiceInstanceContent (outside code).
package com.vmware.vim.binding.pbm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The storage policy server's root objects. */
public class ServiceInstanceContent implements DynamicData {
   private static final long serialVersionUID = 1L;
   public ManagedObjectReference profileManager;
   public ManagedObjectReference placementSolver;

   public ManagedObjectReference getProfileManager() {
      return profileManager;
   }

   public void setProfileManager(ManagedObjectReference profileManager) {
      this.profileManager = profileManager;
   }

   public ManagedObjectReference getPlacementSolver() {
      return placementSolver;
   }

   public void setPlacementSolver(ManagedObjectReference placementSolver) {
      this.placementSolver = placementSolver;
   }
}

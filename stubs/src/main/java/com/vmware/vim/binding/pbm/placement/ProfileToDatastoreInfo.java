// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.placement.ProfileToDatastoreInfo (outside code).
package com.vmware.vim.binding.pbm.placement;

import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.vmodl.DynamicData;

/** A storage policy and the datastores compatible with it. */
public class ProfileToDatastoreInfo implements DynamicData {
   private static final long serialVersionUID = 1L;
   public ProfileId profile;
   public PlacementHub[] datastores;

   public ProfileId getProfile() {
      return profile;
   }

   public void setProfile(ProfileId profile) {
      this.profile = profile;
   }

   public PlacementHub[] getDatastores() {
      return datastores;
   }

   public void setDatastores(PlacementHub[] datastores) {
      this.datastores = datastores;
   }
}

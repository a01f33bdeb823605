// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.profile.Profile (outside code).
package com.vmware.vim.binding.pbm.profile;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A storage policy: its id, name and description. */
public class Profile implements DynamicData {
   private static final long serialVersionUID = 1L;
   public ProfileId profileId;
   public String name;
   public String description;

   public ProfileId getProfileId() {
      return profileId;
   }

   public void setProfileId(ProfileId profileId) {
      this.profileId = profileId;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }
}

// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.profile.ProfileId (outside code).
package com.vmware.vim.binding.pbm.profile;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The id of a storage policy, with the policy's name where the server gives it. */
public class ProfileId implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String uniqueId;
   public String name;

   public ProfileId() {
   }

   public ProfileId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   public String getUniqueId() {
      return uniqueId;
   }

   public void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}

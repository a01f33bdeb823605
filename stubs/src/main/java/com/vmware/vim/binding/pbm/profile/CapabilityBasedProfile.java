// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.profile.CapabilityBasedProfile (outside code).
package com.vmware.vim.binding.pbm.profile;

/** A storage policy built from capabilities, of a category (a ProfileCategoryEnum name). */
public class CapabilityBasedProfile extends Profile {
   private static final long serialVersionUID = 1L;
   public String profileCategory;

   public String getProfileCategory() {
      return profileCategory;
   }

   public void setProfileCategory(String profileCategory) {
      this.profileCategory = profileCategory;
   }

   public enum ProfileCategoryEnum { REQUIREMENT, RESOURCE, DATA_SERVICE_POLICY }
}

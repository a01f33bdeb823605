// Stand-in for the storage policy (PBM) binding managed object com.vmware.vim.binding.pbm.profile.ProfileManager (outside code).
package com.vmware.vim.binding.pbm.profile;

import com.vmware.vim.binding.pbm.fault.PBMFault;
import com.vmware.vim.binding.vmodl.ManagedObject;

/** The storage policies. */
public interface ProfileManager extends ManagedObject {
   /** The ids of the policies for this resource type and of this category. */
   ProfileId[] queryProfile(ResourceType resourceType, String profileCategory) throws PBMFault;

   /** The policies with these ids (unknown ids are skipped). */
   Profile[] retrieveContent(ProfileId[] profileIds) throws PBMFault;
}

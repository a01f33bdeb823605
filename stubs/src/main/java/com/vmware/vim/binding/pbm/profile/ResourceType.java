// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.profile.ResourceType (outside code).
package com.vmware.vim.binding.pbm.profile;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The kind of resource policies are for (a ResourceTypeEnum name). */
public class ResourceType implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String resourceType;

   public String getResourceType() {
      return resourceType;
   }

   public void setResourceType(String resourceType) {
      this.resourceType = resourceType;
   }
}

// Stand-in for the storage policy (PBM) binding data object com.vmware.vim.binding.pbm.placement.PlacementHub (outside code).
package com.vmware.vim.binding.pbm.placement;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A place to put storage: its type (e.g. "Datastore") and id (the managed object id). */
public class PlacementHub implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String hubType;
   public String hubId;

   public String getHubType() {
      return hubType;
   }

   public void setHubType(String hubType) {
      this.hubType = hubType;
   }

   public String getHubId() {
      return hubId;
   }

   public void setHubId(String hubId) {
      this.hubId = hubId;
   }
}

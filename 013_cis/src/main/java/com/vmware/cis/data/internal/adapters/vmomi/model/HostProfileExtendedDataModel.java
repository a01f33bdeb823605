/*
 * Declares the HostProfile query model: each public field maps, through annotations, to a property
 * path, and relationship fields follow a path to other objects and read the named property there.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

@QueryModel("HostProfile")
public class HostProfileExtendedDataModel {

   public @Property("HostProfile/config/annotation")
   String annotation;

   public @Relationship("ScheduledTask/info/taskObject~")
   @Property("ScheduledTask/@modelKey")
   ManagedObjectReference[] scheduledTask;

   public @Relationship("ClusterComputeResource/hp~")
   @Property("ClusterComputeResource/@modelKey")
   ManagedObjectReference[] cluster;

   public @Relationship("HostSystem/hp~")
   @Property("HostSystem/@modelKey")
   ManagedObjectReference[] host;

   /**
    * Unlike the array-typed relationship fields above, this one yields a single String, the
    * display name read from the related Folder.
    */
   public @Relationship("HostProfile/rootFolder")
   @Property("Folder/uiDisplayName")
   String vCenterName;
}

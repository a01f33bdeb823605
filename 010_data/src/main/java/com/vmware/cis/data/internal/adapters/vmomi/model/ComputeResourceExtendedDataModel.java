/*
 * Declares extra ComputeResource query-model properties: the resource's networks read directly,
 * and scheduled tasks found through their taskObject relationship.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Every property path here is rooted at ComputeResource.
 */
@QueryModel("ComputeResource")
public class ComputeResourceExtendedDataModel {

   /**
    * All network(s)
    */
   @Property("ComputeResource/network")
   public ManagedObjectReference[] allNetwork;

   /**
    * Scheduler Tasks
    */
   @Relationship("ScheduledTask/info/taskObject~")
   @Property("ScheduledTask/@modelKey")
   public ManagedObjectReference[] scheduledTask;

}

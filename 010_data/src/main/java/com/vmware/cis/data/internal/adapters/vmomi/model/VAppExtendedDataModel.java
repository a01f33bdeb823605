package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Maps the scheduled tasks of a VirtualApp, using the same task relationship as the other models.
 */
@QueryModel("VirtualApp")
public class VAppExtendedDataModel {

   /**
    * Scheduler tasks
    */
   @Relationship("ScheduledTask/info/taskObject~")
   @Property("ScheduledTask/@modelKey")
   public ManagedObjectReference[] scheduledTask;
}

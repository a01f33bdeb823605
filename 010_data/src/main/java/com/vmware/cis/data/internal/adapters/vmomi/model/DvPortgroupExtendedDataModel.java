package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Distributed port group models of the VMOMI and the VIM providers. Both map the scheduled tasks
 * of the port group; the VIM one also its switch, read through the port group configuration.
 */
public final class DvPortgroupExtendedDataModel {

   private DvPortgroupExtendedDataModel() {
   }

   /**
    * The port group model of the VMOMI provider.
    */
   @QueryModel("DistributedVirtualPortgroup")
   public static class VmomiDvPortgroupExtendedDataModel {
      /**
       * Scheduler tasks
       */
      @Relationship("ScheduledTask/info/taskObject~")
      @Property("ScheduledTask/@modelKey")
      public ManagedObjectReference[] scheduledTask;
   }

   /**
    * The port group model of the VIM provider.
    */
   @QueryModel("DistributedVirtualPortgroup")
   public static class VimDvPortgroupExtendedDataModel {
      /**
       * Scheduler tasks
       */
      @Relationship("ScheduledTask/info/taskObject~")
      @Property("ScheduledTask/@modelKey")
      public ManagedObjectReference[] scheduledTask;

      /**
       * The distributed switch of the port group
       */
      @Property("DistributedVirtualPortgroup/config/distributedVirtualSwitch")
      public ManagedObjectReference dvs;
   }
}

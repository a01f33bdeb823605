package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.model.SourceProperty;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

@QueryModel("AnyResourcePool")
public class AnyResourcePoolExtendedDataModel {
   private static final String TYPE_RESOURCE_POOL = "ResourcePool";

   /** powerState of corresponding VirtualApp */
   @Property("AnyResourcePool/summary/vAppState")
   public String powerState;

   /** Suspended flag */
   @Property("AnyResourcePool/summary/suspended")
   public Boolean isSuspended;

   /** All network(s) */
   @Property("AnyResourcePool/network")
   public ManagedObjectReference[] allNetwork;
   
   /* Parent rp */
   @Relationship("AnyResourcePool/parent")
   @Property("ResourcePool/@modelKey")
   public ManagedObjectReference parentRp;

   /* Sub rp */   
   @Relationship("ResourcePool/parent~")
   @Property("ResourcePool/@modelKey")
   public ManagedObjectReference[] rps;

   /* All vApps */
   @Relationship("VirtualApp/parent~")
   @Property("VirtualApp/@modelKey")   
   public ManagedObjectReference[] vApp;

   /* Parent host */
   @Relationship({"@modelKey", "ResourcePool/parent",
                  "HostSystem/parentComputeResource~"})
   @Property("HostSystem/@modelKey")
   public ManagedObjectReference parentHost;
   
   /* all hosts */ 
   @Relationship({"AnyResourcePool/owner", "HostSystem/parent~"})
   @Property("HostSystem/@modelKey")
   public ManagedObjectReference[] allHosts;

   /* Scheduler Tasks */
   @Relationship("ScheduledTask/info/taskObject~")
   @Property("ScheduledTask/@modelKey")
   public ManagedObjectReference[] scheduledTask;

   /* Parent folder */
   @Relationship({"@modelKey", "VirtualApp/parent"})
   @Property("Folder/@modelKey")
   public ManagedObjectReference parentfolder;
   
   /* Associated portgroups */
   @Relationship({"@modelKey", "VirtualApp/network"})
   @Property("DistributedVirtualPortgroup/@modelKey")
   public ManagedObjectReference[] dvPortGroup;

   /* Associated host networks */
   @Relationship({"@modelKey", "VirtualApp/network"})
   @Property("HostNetwork/@modelKey")
   public ManagedObjectReference[] hostNetwork;

   /**
    * Count of child contained rps.
    * @param rps child rp(s)
    * @param resourceType type of the object
    * @return length of rps
    */
   @DerivedProperty("AnyResourcePool/rpsLength")
   public static Integer getRpsLength(
         @SourceProperty("AnyResourcePool/rps")
         ManagedObjectReference[] rps,
         
         @SourceProperty("@type")
         String resourceType) {
      
      // Null, not 0, is returned for other types, so "not applicable" stays distinct from "no
      // children". Calling equals on the constant handles a null type.
      if (!TYPE_RESOURCE_POOL.equals(resourceType)) {    
         return null;
     }
      
      // A null array counts as 0. Three child pool references give 3.
      return rps != null ? rps.length : 0;
   }
   
   /**
    * Count of child contained vApps.
    * @param vapp child vApp(s)
    * @param resourceType type of the object
    * @return length of vApps
    */
   @DerivedProperty("AnyResourcePool/vAppLength")
   public static Integer getVAppLength(
         @SourceProperty("AnyResourcePool/vApp")
         ManagedObjectReference[] vapp,
         
         @SourceProperty("@type")
         String resourceType) {
      
      // Same rule as getRpsLength: any type other than ResourcePool gives null.
      if (!TYPE_RESOURCE_POOL.equals(resourceType)) {    
         return null;
     }
      
      // A null array counts as 0. Two child vApp references give 2.
      return vapp != null ? vapp.length : 0;
   }
}

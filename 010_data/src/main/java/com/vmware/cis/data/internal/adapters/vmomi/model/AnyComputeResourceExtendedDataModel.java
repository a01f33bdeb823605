package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.model.SourceProperty;
import com.vmware.vim.binding.vim.cluster.VmOrchestrationInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Calendar;

/**
 * Each field maps one property path for AnyComputeResource, and the static method builds a derived
 * property from source properties.
 */
@QueryModel("AnyComputeResource")
public class AnyComputeResourceExtendedDataModel {
   private static final String TYPE_CLUSTER = "ClusterComputeResource";

   /**
    * HA cluster enabled flag
    */
   @Property("AnyComputeResource/configurationEx/dasConfig/enabled")
   public Boolean haEnabled;

   /**
    * DRS cluster enabled flag
    */
   @Property("AnyComputeResource/configurationEx/drsConfig/enabled")
   public Boolean drsEnabled;

   /**
    * VSAN cluster enabled flag
    */
   @Property("AnyComputeResource/configurationEx/vsanConfigInfo/enabled")
   public Boolean vsanEnabled;

   /**
    * All network(s)
    */
   @Property("AnyComputeResource/network")
   public ManagedObjectReference[] allNetwork;

   /**
    * Scheduler tasks
    */
   @Relationship("ScheduledTask/info/taskObject~")
   @Property("ScheduledTask/@modelKey")
   public ManagedObjectReference[] scheduledTask;

   /**
    * Associated standard network
    */
   @Relationship({"@modelKey", "ClusterComputeResource/network"})
   @Property("Network/@modelKey")
   public ManagedObjectReference[] standardnetwork;

   /**
    * Associated opaque network
    */
   @Relationship({"@modelKey", "ClusterComputeResource/network"})
   @Property("OpaqueNetwork/@modelKey")
   public ManagedObjectReference[] opaquenetwork;

   /**
    * Associated portgroup network
    */
   @Relationship({"@modelKey", "ClusterComputeResource/network"})
   @Property("DistributedVirtualPortgroup/@modelKey")
   public ManagedObjectReference[] pg;

   /**
    * Parent folder
    */
   @Relationship({"@modelKey", "ClusterComputeResource/parent"})
   @Property("Folder/@modelKey")
   public ManagedObjectReference folder;

   /**
    * Storage pod containing cluster datastores
    */
   @Relationship({"@modelKey", "ClusterComputeResource/datastore", "Datastore/parent"})
   @Property("StoragePod/@modelKey")
   public ManagedObjectReference[] storagePod;

   /**
    * Contents of the root resource pool
    */
   @Relationship({"@modelKey", "ClusterComputeResource/resourcePool"})
   @Property("ResourcePool/rpcontents")
   public ManagedObjectReference[] rootRpContents;

   /**
    * These three fields follow the same AnyComputeResource/hp relationship, so they describe the
    * same HostProfile.
    */
   @Relationship("AnyComputeResource/hp")
   @Property("HostProfile/name")
   public String associatedProfileName;

   @Relationship("AnyComputeResource/hp")
   @Property("HostProfile/createdTime")
   public Calendar associatedProfileCreatedTime;

   @Relationship("AnyComputeResource/hp")
   @Property("HostProfile/modifiedTime")
   public Calendar associatedProfileModifiedTime;

   /**
    * VmOrchestration VM morefs of a cluster.
    * If resourceType is ClusterComputeResource, then this has list of VMs configured for orchestration
    * @param vmOrchestrationInfos orchestration info of the cluster
    * @param resourceType type of the object
    * @return null if the object is not a cluster or has no orchestration info
    */
   @DerivedProperty("AnyComputeResource/vmOrchestrationVms")
   public static ManagedObjectReference[] getVmOrchestrationVms(
         @SourceProperty("AnyComputeResource/configurationEx/vmOrchestration")
         VmOrchestrationInfo[] vmOrchestrationInfos,
         @SourceProperty("@type")
         String resourceType) {

      // Calling equals on the constant keeps a null resourceType from throwing, and returns null
      // before the orchestration infos are read.
      if (!TYPE_CLUSTER.equals(resourceType)) {
         return null;
      }

      // A null array gives null, but an empty array gives an empty result.
      if (vmOrchestrationInfos == null) {
         return null;
      }

      // The result keeps the input order and length: three infos give three references. A null
      // element would throw at getVm, and a null vm is copied as null.
      ManagedObjectReference[] vms = new ManagedObjectReference[vmOrchestrationInfos.length];
      for (int i = 0; i < vmOrchestrationInfos.length; i++) {
         VmOrchestrationInfo vmOrchestrationInfo = vmOrchestrationInfos[i];
         vms[i] = vmOrchestrationInfo.getVm();
      }

      return vms;
   }
}

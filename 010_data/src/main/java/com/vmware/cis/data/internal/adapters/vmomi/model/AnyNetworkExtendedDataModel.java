/*
 * Declares extra properties of the AnyNetwork query model as annotated public fields. Some fields
 * read network paths directly. Others follow a @Relationship chain, most often the network's
 * distributedVirtualSwitch reference, and read a property of the object found there.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

@QueryModel("AnyNetwork")
public class AnyNetworkExtendedDataModel {

   /* Parent folder */
   @Property("AnyNetwork/parent")
   public ManagedObjectReference folder;

   /**
    * Kept as a plain String read from config/type, with no mapping to an enum.
    */
   @Property("AnyNetwork/config/type")
   public String portBindingType;

   /**
    * Unlike most reference-typed fields here, this uses a primitive int, so it cannot hold null.
    */
   @Property("AnyNetwork/config/defaultPortConfig/vlan/pvlanId")
   public int dvpgPvlanSecondaryId;

   /**
    * Holds the same switch reference that the dvsUuid, dvsName and capability relationships below
    * start from.
    */
   @Property("AnyNetwork/config/distributedVirtualSwitch")
   public ManagedObjectReference dvs;

   // LACP v1 enabled flag of the default port config
   @Property("AnyNetwork/config/defaultPortConfig/lacpPolicy/enable/value")
   public boolean lacpV1Enabled;

   /**
    * Clusters are reached in two steps, from each host on the network to that host's parent.
    */
   @Relationship({"AnyNetwork/host", "HostSystem/parent"})
   @Property("ClusterComputeResource/@modelKey")
   public ManagedObjectReference[] cluster;

   /* All Vapps */
   @Relationship({"AnyNetwork/vm", "VirtualMachine/parentVApp"})
   @Property("VirtualApp/@modelKey")
   public ManagedObjectReference[] vapp;

   /* distributedVSwitch uuid */
   @Relationship({"AnyNetwork/config/distributedVirtualSwitch"})
   @Property("AnyDistributedVirtualSwitch/config/uuid")
   public String dvsUuid;

   /* distributedVSwitch name */
   @Relationship({"AnyNetwork/config/distributedVirtualSwitch"})
   @Property("AnyDistributedVirtualSwitch/name")
   public String dvsName;

   /**
    * A switch capability read through the distributedVirtualSwitch reference and stored as a
    * primitive boolean.
    */
   @Relationship({"AnyNetwork/config/distributedVirtualSwitch"})
   @Property("AnyDistributedVirtualSwitch/capability/dvPortGroupOperationSupported")
   public boolean dvPortGroupOperationSupported;

   /**
    * Although the name says port group, the value is the switch-level backupRestoreSupported
    * capability.
    */
   @Relationship({"AnyNetwork/config/distributedVirtualSwitch"})
   @Property("AnyDistributedVirtualSwitch/capability/featuresSupported/backupRestoreCapability/backupRestoreSupported")
   public boolean dvPortGroupBackupRestoreSupported;
}

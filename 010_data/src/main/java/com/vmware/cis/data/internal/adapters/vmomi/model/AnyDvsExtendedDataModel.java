/*
 * Declares extra properties of the AnyDistributedVirtualSwitch query model as annotated public
 * fields. Each field either reads a property path on the switch itself or, when a @Relationship is
 * present, follows the listed chain of properties and reads the named property on the objects
 * reached.
 */
package com.vmware.cis.data.internal.adapters.vmomi.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The cluster and clusters fields differ: cluster reads a clusters property stored on the switch,
 * while clusters goes from each host member to that host's parent and reads the cluster key there.
 */
@QueryModel("AnyDistributedVirtualSwitch")
public class AnyDvsExtendedDataModel {

   /* Dvs uplink port names */
   @Property("AnyDistributedVirtualSwitch/config/uplinkPortPolicy/uplinkPortName")
   public String[] dvsUplinkPortNames;

   /* Host members */
   @Property("AnyDistributedVirtualSwitch/summary/hostMember")
   public ManagedObjectReference[] host;

   /* Vm members */
   @Property("AnyDistributedVirtualSwitch/summary/vm")
   public ManagedObjectReference[] vm;

   /* Parent folder */
   @Property("AnyDistributedVirtualSwitch/parent")
   public ManagedObjectReference folder;

   /* Dvs version */
   @Property("AnyDistributedVirtualSwitch/config/productInfo/version")
   public String dvsVersion;

   /* Clusters */
   @Property("AnyDistributedVirtualSwitch/clusters")
   public ManagedObjectReference[] cluster;

   /* Associated clusters */
   @Relationship({"AnyDistributedVirtualSwitch/summary/hostMember", "HostSystem/parent"})
   @Property("ClusterComputeResource/@modelKey")
   public ManagedObjectReference[] clusters;

   /* Uplink portgroups */
   @Relationship({"AnyDistributedVirtualSwitch/config/uplinkPortgroup"})
   @Property("DistributedVirtualPortgroup/@modelKey")
   public ManagedObjectReference[] uplinkPortgroup;
}

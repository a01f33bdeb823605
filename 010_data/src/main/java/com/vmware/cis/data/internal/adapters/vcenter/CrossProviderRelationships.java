/*
 * Declares query-model extension classes whose annotated fields pull properties from one
 * provider's models into another's, and builds the provider chain that serves them. Each nested
 * class names a source model with @QueryModel, and each field pairs a @Relationship path with the
 * target @Property to read at its end, or lists properties for @KeyExistsIn.
 * withCrossProviderRelationships feeds the CROSS_PROVIDER_MODELS list to two repositories, then
 * stacks the layers from the inside out: the given provider, three WCP special-case wrappers, a
 * RelatedPropertyProviderConnection, and finally a KeyExistsInPropertyProvider. The string
 * constants supply every model name and property path the annotations use.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.federation.InstanceUuidResolver;
import com.vmware.cis.data.internal.adapters.vapi.VapiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vcenter.keyexists.KeyExistsInPropertyProvider;
import com.vmware.cis.data.internal.adapters.vcenter.keyexists.KeyExistsInPropertyRepository;
import com.vmware.cis.data.internal.provider.ext.ConnectionSupplier;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.model.KeyExistsIn;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Add cross-provider relationships between vAPI and vCenter data.
 */
public final class CrossProviderRelationships {
   //         vSphere Entities:
   public static final String ANY_NETWORK = "AnyNetwork";
   /**
    * vCenter model names are bare managed-object type names, while the vAPI and WCP names below
    * are fully qualified. Each property constant repeats its model name before the slash, so
    * renaming a model means updating every matching property constant as well.
    */
   public static final String CLUSTER = "ClusterComputeResource";
   public static final String HOST_SYSTEM = "HostSystem";
   public static final String DATASTORE = "Datastore";
   public static final String DVP = "DistributedVirtualPortgroup";
   public static final String VMWARE_DVS = "VmwareDistributedVirtualSwitch";

   //         vSphere Automation Entities:
   public static final String LIBRARY_MODEL = "com.vmware.content.LibraryModel";
   public static final String STORAGE_PROFILE = "com.vmware.api.pbm.profile.StorageProfile";
   public static final String STORAGE_COMPATIBILITY = "com.vmware.api.pbm.placement.StorageCompatibility";

   //         WCP Entities:
   public static final String WORKLOAD = "com.vmware.wcp.WorkloadModel";
   public static final String WCP_CLUSTER = "com.vmware.wcp.ClusterModel";
   public static final String WCP_SUPERVISOR_MODEL = "com.vmware.wcp.SupervisorModel";
   public static final String WCP_DVP = "com.vmware.wcp.VsphereDistributedPortgroup";
   public static final String WCP_DVP_ZONES = "com.vmware.wcp.VsphereDistributedPortgroupZones";
   public static final String WCP_NETWORK = "com.vmware.wcp.WorkloadNetworkModel";
   public static final String WCP_VM_SERVICE_CL_DATA = "com.vmware.wcp.VMServiceContentLibraryModel";
   public static final String WCP_VPXD_CLUSTER = "com.vmware.wcp.VpxdClusterComputeResourceModel";
   public static final String WCP_WORKLOAD_SP = "com.vmware.wcp.WorkloadStoragePolicyQuotaModel";
   /**
    * The zone association name ends in a lower-case segment, unlike the other qualified model
    * names, and ZONE_ID and ZONE_OBJECT_ID repeat it exactly as written.
    */
   public static final String ZONE_ASSOC =
      "com.vmware.vcenter.consumption_domains.zoneAssociation";

   //         vSphere Properties:
   public static final String ANY_NETWORK_NAME = "AnyNetwork/name";
   public static final String CLUSTER_NAME = "ClusterComputeResource/name";
   public static final String CLUSTER_HOST_LENGTH = "ClusterComputeResource/host/length";
   public static final String CLUSTER_USED_STORAGE_CAPACITY =
      "ClusterComputeResource/usedStorageCapacity";
   public static final String CLUSTER_TOTAL_STORAGE_CAPACITY =
      "ClusterComputeResource/totalStorageCapacity";
   public static final String CLUSTER_USED_CPU_CAPACITY =
      "ClusterComputeResource/usedCpuCapacity";
   public static final String CLUSTER_TOTAL_CPU_CAPACITY =
      "ClusterComputeResource/totalCpuCapacity";
   public static final String CLUSTER_USED_MEMORY_CAPACITY =
      "ClusterComputeResource/usedMemoryCapacity";
   public static final String CLUSTER_TOTAL_MEMORY_CAPACITY =
      "ClusterComputeResource/totalMemoryCapacity";
   /**
    * The path segment after the slash is spelled the same as the ClusterExt field wcpEnabled
    * declared below.
    */
   public static final String CLUSTER_WCP_ENABLED =
      "ClusterComputeResource/wcpEnabled";

   public static final String DATASTORE_CLUSTER = "Datastore/cluster";
   public static final String DATASTORE_NAME = "Datastore/name";
   public static final String DATASTORE_SUMMARY_CAPACITY =
      "Datastore/summary/capacity";
   public static final String DATASTORE_SUMMARY_FREESPACE =
      "Datastore/summary/freeSpace";
   public static final String DATASTORE_SUMMARY_TYPE =
      "Datastore/summary/type";

   public static final String DVP_NAME = "DistributedVirtualPortgroup/name";

   public static final String HOST_PARENT = "HostSystem/parent";

   public static final String VMWARE_DVS_NAME =
      "VmwareDistributedVirtualSwitch/name";

   //         vSphere Automation Properties:
   public static final String LIBRARY_MODEL_NAME =
      "com.vmware.content.LibraryModel/name";
   public static final String LIBRARY_MODEL_TEMPLATES =
      "com.vmware.content.LibraryModel/numberOfTemplates";
   public static final String LIBRARY_MODEL_LAST_MODIFIED =
      "com.vmware.content.LibraryModel/lastModifiedTime";

   public static final String PROF_NAME = "com.vmware.api.pbm.profile.StorageProfile/profileName";

   public static final String STORAGE_COMPATIBILITY_DATASTORE =
      "com.vmware.api.pbm.placement.StorageCompatibility/datastore";

   //         WCP Properties:
   public static final String WORKLOAD_CLUSTER = "com.vmware.wcp.WorkloadModel/cluster";
   public static final String WORKLOAD_KEY = "com.vmware.wcp.WorkloadModel/@modelKey";
   public static final String WORKLOAD_SUPERVISOR_DATASTORES =
      "com.vmware.wcp.WorkloadModel/supervisorDatastores";

   public static final String WCP_CLUSTER_EPHEMERAL_STORAGE_ID =
      "com.vmware.wcp.ClusterModel/ephemeral_storage_id";
   public static final String WCP_CLUSTER_IMAGE_STORAGE_ID =
      "com.vmware.wcp.ClusterModel/image_storage_id";
   public static final String WCP_CLUSTER_MASTER_MGMT_NETWORK =
      "com.vmware.wcp.ClusterModel/master_mgmt_network_id";
   /**
    * Although it is listed among the cluster properties, this path belongs to SupervisorModel and
    * is the one SupervisorModelExt follows to reach a network name.
    */
   public static final String WCP_SUPERVISOR_MASTER_MGMT_NETWORK =
           "com.vmware.wcp.SupervisorModel/master_mgmt_network_id";
   public static final String WCP_CLUSTER_MASTER_STORAGE_ID =
      "com.vmware.wcp.ClusterModel/master_storage_id";
   public static final String WCP_CLUSTER_NAMESPACE_NETWORK =
      "com.vmware.wcp.ClusterModel/namespace_network_id";
   public static final String WCP_CLUSTER_NETWORK_PROVIDER =
      "com.vmware.wcp.ClusterModel/network_provider";
   public static final String WCP_CLUSTER_SUPPORTS_SUPERVISOR_SERVICES_INSTALLATION =
      "com.vmware.wcp.ClusterModel/supports_supervisor_services_installation";

   public static final String WCP_DVP_SWITCH =
      "com.vmware.wcp.VsphereDistributedPortgroup/distributed_switch";

   public static final String WCP_DVP_ZONES_SWITCH =
      "com.vmware.wcp.VsphereDistributedPortgroupZones/distributed_switch";

   public static final String WCP_NETWORK_PG =
      "com.vmware.wcp.WorkloadNetworkModel/vsphere_network_port_group";

   public static final String WCP_SUPERVISOR_MODEL_EPHEMERAL_STORAGE_ID =
      "com.vmware.wcp.SupervisorModel/ephemeral_storage_id";
   public static final String WCP_SUPERVISOR_MODEL_MASTER_STORAGE_ID =
      "com.vmware.wcp.SupervisorModel/master_storage_id";
   public static final String WCP_SUPERVISOR_MODEL_IMAGE_STORAGE_ID =
      "com.vmware.wcp.SupervisorModel/image_storage_id";

   public static final String WCP_VPXD_CLUSTER_WCP_COMPATIBLE =
      "com.vmware.wcp.VpxdClusterComputeResourceModel/wcp_compatible";

   public static final String WCP_WORKLOAD_SP_NAME =
      "com.vmware.wcp.WorkloadStoragePolicyQuotaModel/name";

   public static final String WCP_CLUSTER_MODEL_KEY = "com.vmware.wcp.ClusterModel/@modelKey";
   public static final String WCP_SUPERVISOR_MODEL_KEY = "com.vmware.wcp.SupervisorModel/@modelKey";
   public static final String WCP_SUPERVISOR_MODEL_NAME = "com.vmware.wcp.SupervisorModel/name";
   /**
    * Used both as a key-exists source in ClusterExt and as the array step of the supervisor paths
    * there, so changing it affects all three uses.
    */
   public static final String WCP_SUPERVISOR_MODEL_CLUSTERS = "com.vmware.wcp.SupervisorModel/clusters";

   //         Zone Properties
   public static final String ZONE_ID = "com.vmware.vcenter.consumption_domains.zoneAssociation/zoneId";
   /**
    * ClusterExt follows this path with a "~" suffix, while ZoneAssocExt follows it plain, so one
    * constant serves paths in both directions.
    */
   public static final String ZONE_OBJECT_ID = "com.vmware.vcenter.consumption_domains.zoneAssociation/objectId";

   /**
    * Extends the vCenter cluster model with WCP, zone and supervisor data reached from the
    * cluster's own model key.
    */
   @QueryModel(CLUSTER)
   public static final class ClusterExt {
      /**
       * The key-exists layer answers this flag from the two listed properties, which are the WCP
       * cluster model key and the supervisor cluster list.
       */
      @KeyExistsIn({WCP_CLUSTER_MODEL_KEY, WCP_SUPERVISOR_MODEL_CLUSTERS})
      public boolean wcpEnabled;

      @KeyExistsIn({ZONE_OBJECT_ID})
      public boolean associatedWithZone;

      @Relationship("@modelKey")
      @Property(WCP_CLUSTER_NETWORK_PROVIDER)
      public String networkProvider;

      @Relationship("@modelKey")
      @Property(WCP_CLUSTER_SUPPORTS_SUPERVISOR_SERVICES_INSTALLATION)
      public String supportsSupervisorServicesInstallation;

      @Relationship("@modelKey")
      @Property(WCP_VPXD_CLUSTER_WCP_COMPATIBLE)
      public Boolean wcpCompatible;

      /**
       * This path has a single step: the zone association's objectId with the "~" suffix, which is
       * part of the path syntax the relationship repository parses.
       */
      @Relationship({ZONE_OBJECT_ID + "~"})
      @Property(ZONE_ID)
      public String zoneId;

      /**
       * A two-step path, first the cluster's model key and then SupervisorModel/clusters with the
       * "[]~" suffix. supervisorName uses the identical path, so the two must be changed together
       * or the key and the name stop describing the same supervisor.
       */
      @Relationship({"@modelKey", WCP_SUPERVISOR_MODEL_CLUSTERS + "[]~"})
      @Property(WCP_SUPERVISOR_MODEL_KEY)
      public String supervisor;

      @Relationship({"@modelKey", WCP_SUPERVISOR_MODEL_CLUSTERS + "[]~"})
      @Property(WCP_SUPERVISOR_MODEL_NAME)
      public String supervisorName;
   }

   /**
    * Extends storage-compatibility results with data from the referenced datastore. Every field
    * starts by following STORAGE_COMPATIBILITY_DATASTORE.
    */
   @QueryModel(STORAGE_COMPATIBILITY)
   public static final class StorageCompatibilityExt {
      @Relationship(STORAGE_COMPATIBILITY_DATASTORE)
      @Property(DATASTORE_CLUSTER)
      public ManagedObjectReference cluster;

      /**
       * Declared as primitive long, while SupervisorModelExt holds storage capacities in boxed
       * Long arrays.
       */
      @Relationship(STORAGE_COMPATIBILITY_DATASTORE)
      @Property(DATASTORE_SUMMARY_CAPACITY)
      public long datastoreCapacity;

      @Relationship(STORAGE_COMPATIBILITY_DATASTORE)
      @Property(DATASTORE_SUMMARY_FREESPACE)
      public long datastoreFreeCapacity;

      @Relationship(STORAGE_COMPATIBILITY_DATASTORE)
      @Property(DATASTORE_SUMMARY_TYPE)
      public String datastoreType;

      @Relationship(STORAGE_COMPATIBILITY_DATASTORE)
      @Property(DATASTORE_NAME)
      public String datastoreName;

      /**
       * A three-step path from the datastore to the datastore's cluster and then to
       * WorkloadModel/cluster with "~", collecting workload model keys. The array type allows
       * several keys per result.
       */
      @Relationship({STORAGE_COMPATIBILITY_DATASTORE, DATASTORE_CLUSTER, WORKLOAD_CLUSTER + "~"})
      @Property(WORKLOAD_KEY)
      public URI[] workloads;

      /**
       * Reaches workloads in two steps, from the datastore through
       * WorkloadModel/supervisorDatastores with "~", unlike the cluster route used by workloads
       * above.
       */
      @Relationship({STORAGE_COMPATIBILITY_DATASTORE, WORKLOAD_SUPERVISOR_DATASTORES + "~"})
      @Property(WORKLOAD_KEY)
      public URI[] supervisorWorkloads;
   }

   /**
    * Extends the WCP supervisor model. The storage id fields are followed into storage profiles to
    * read profileName, and the clusters list is followed into vCenter clusters.
    */
   @QueryModel(WCP_SUPERVISOR_MODEL)
   public static final class SupervisorModelExt {
      @Relationship(WCP_SUPERVISOR_MODEL_EPHEMERAL_STORAGE_ID)
      @Property(PROF_NAME)
      public String ephemeral_profile_name;

      @Relationship(WCP_SUPERVISOR_MODEL_IMAGE_STORAGE_ID)
      @Property(PROF_NAME)
      public String image_profile_name;

      @Relationship(WCP_SUPERVISOR_MODEL_MASTER_STORAGE_ID)
      @Property(PROF_NAME)
      public String master_profile_name;

      /**
       * Each capacity array gathers values across the clusters named in SupervisorModel/clusters.
       * Storage uses Long[], while CPU, memory and host counts use Integer[].
       */
      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_USED_CPU_CAPACITY)
      public Integer[] zoned_clusters_used_cpu_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_TOTAL_CPU_CAPACITY)
      public Integer[] zoned_clusters_total_cpu_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_USED_MEMORY_CAPACITY)
      public Integer[] zoned_clusters_used_memory_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_TOTAL_MEMORY_CAPACITY)
      public Integer[] zoned_clusters_total_memory_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_USED_STORAGE_CAPACITY)
      public Long[] zoned_clusters_used_storage_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_TOTAL_STORAGE_CAPACITY)
      public Long[] zoned_clusters_total_storage_capacities;

      @Relationship(WCP_SUPERVISOR_MODEL_CLUSTERS)
      @Property(CLUSTER_HOST_LENGTH)
      public Integer[] zoned_clusters_host_lengths;

      /**
       * Follows the supervisor's management network id into the generic AnyNetwork model, so it
       * reads a name whatever network type the id refers to.
       */
      @Relationship(WCP_SUPERVISOR_MASTER_MGMT_NETWORK)
      @Property(ANY_NETWORK_NAME)
      public String master_mgmt_network_name;
   }

   /**
    * Extends WCP workloads with the name of the vCenter cluster referenced by
    * WorkloadModel/cluster.
    */
   @QueryModel(WORKLOAD)
   public static final class WorkloadExt {
      @Relationship(WORKLOAD_CLUSTER)
      @Property(CLUSTER_NAME)
      public String cluster_name;
   }

   @QueryModel(WCP_CLUSTER)
   public static final class WcpClusterExt {
      @Relationship(WCP_CLUSTER_EPHEMERAL_STORAGE_ID)
      @Property(PROF_NAME)
      public String ephemeral_profile_name;

      /**
       * The capacity and host-length fields here are typed String, whereas SupervisorModelExt
       * declares the same cluster properties as numeric arrays.
       */
      @Relationship("@modelKey")
      @Property(CLUSTER_HOST_LENGTH)
      public String host_length;

      @Relationship(WCP_CLUSTER_IMAGE_STORAGE_ID)
      @Property(PROF_NAME)
      public String image_profile_name;

      @Relationship(WCP_CLUSTER_MASTER_MGMT_NETWORK)
      @Property(ANY_NETWORK_NAME)
      public String master_mgmt_network_name;

      @Relationship("@modelKey")
      @Property(CLUSTER_NAME)
      public String name;

      @Relationship(WCP_CLUSTER_NAMESPACE_NETWORK)
      @Property(ANY_NETWORK_NAME)
      public String namespace_network_name;

      @Relationship("@modelKey")
      @Property(CLUSTER_TOTAL_STORAGE_CAPACITY)
      public String total_storage_capacity;

      @Relationship("@modelKey")
      @Property(CLUSTER_USED_STORAGE_CAPACITY)
      public String used_storage_capacity;

      @Relationship("@modelKey")
      @Property(CLUSTER_TOTAL_CPU_CAPACITY)
      public String total_cpu_capacity;

      @Relationship("@modelKey")
      @Property(CLUSTER_USED_CPU_CAPACITY)
      public String used_cpu_capacity;

      @Relationship("@modelKey")
      @Property(CLUSTER_TOTAL_MEMORY_CAPACITY)
      public String total_memory_capacity;

      @Relationship("@modelKey")
      @Property(CLUSTER_USED_MEMORY_CAPACITY)
      public String used_memory_capacity;

      @Relationship(WCP_CLUSTER_MASTER_STORAGE_ID)
      @Property(PROF_NAME)
      public String master_profile_name;
   }

   /**
    * Reads the switch name through distributed_switch and the portgroup name through the model
    * key. WcpDvpZonesExt below has the same shape for the zones model.
    */
   @QueryModel(WCP_DVP)
   public static final class WcpDvpExt {
      @Relationship(WCP_DVP_SWITCH)
      @Property(VMWARE_DVS_NAME)
      public String distributed_switch_name;

      @Relationship("@modelKey")
      @Property(DVP_NAME)
      public String name;
   }

   /**
    * Mirrors WcpDvpExt, using the distributed_switch property of the zones model, so keep the two
    * in step.
    */
   @QueryModel(WCP_DVP_ZONES)
   public static final class WcpDvpZonesExt {
      @Relationship(WCP_DVP_ZONES_SWITCH)
      @Property(VMWARE_DVS_NAME)
      public String distributed_switch_name;

      @Relationship("@modelKey")
      @Property(DVP_NAME)
      public String name;
   }

   /**
    * Follows the workload network's port group reference to read the name of the
    * DistributedVirtualPortgroup.
    */
   @QueryModel(WCP_NETWORK)
   public static final class WcpNetworkExt {
      @Relationship(WCP_NETWORK_PG)
      @Property(DVP_NAME)
      public String vsphere_network_port_group_name;

   }

   /**
    * Each field starts from the WCP library model key and reads a property of the content library
    * model it reaches.
    */
   @QueryModel(WCP_VM_SERVICE_CL_DATA)
   public static final class WcpVmServiceClDataExt {

      @Relationship("@modelKey")
      @Property(LIBRARY_MODEL_LAST_MODIFIED)
      public String last_modified_time;

      @Relationship("@modelKey")
      @Property(LIBRARY_MODEL_NAME)
      public String name;

      @Relationship("@modelKey")
      @Property(LIBRARY_MODEL_TEMPLATES)
      public String number_of_templates;

   }

   /**
    * Uses the policy quota's name property itself as the link into the storage profile whose
    * profileName is read.
    */
   @QueryModel(WCP_WORKLOAD_SP)
   public static final class WcpWorkloadSpExt {
      @Relationship(WCP_WORKLOAD_SP_NAME)
      @Property(PROF_NAME)
      public String profileName;
   }

   /**
    * Follows objectId forward to a cluster name, the reverse direction of ClusterExt.zoneId, which
    * follows the same property with "~".
    */
   @QueryModel(ZONE_ASSOC)
   public static final class ZoneAssocExt {
      @Relationship(ZONE_OBJECT_ID)
      @Property(CLUSTER_NAME)
      public String clusterName;
   }

   /**
    * The query models used in cross provider relationships.
    */
   private static final Collection<Class<?>> CROSS_PROVIDER_MODELS = Arrays
      .asList(
         ClusterExt.class,
         StorageCompatibilityExt.class,
         SupervisorModelExt.class,
         WorkloadExt.class,
         WcpClusterExt.class,
         WcpDvpExt.class,
         WcpDvpZonesExt.class,
         WcpNetworkExt.class,
         WcpVmServiceClDataExt.class,
         WcpWorkloadSpExt.class,
         ZoneAssocExt.class);

   /**
    * Augments {@code dataProvider} with cross-provider relationships.
    *
    * @param dataProvider {@code DataProvider} used as a delegate
    * @param propertyConverter converter for vAPI property values
    * @param executor used to execute internal requests to the
    *                 {@code dataProvider}
    * @param referenceResolver resolver of provider instance UUIDs
    * @param querySchemaCache cache of query schemas
    * @return {@code DataProvider} with cross-provider relationships
    *         applied on top of the provided {@code DataProvider}
    */
   public static DataProvider withCrossProviderRelationships(
      DataProvider dataProvider,
      VapiPropertyValueConverter propertyConverter,
      ExecutorService executor,
      InstanceUuidResolver referenceResolver,
      QuerySchemaCache querySchemaCache) {
      // These checks run only when assertions are enabled. Otherwise a null argument reaches the
      // wrapper constructors below.
      assert dataProvider != null;
      assert propertyConverter != null;
      assert executor != null;
      assert referenceResolver != null;
      assert querySchemaCache != null;

      // Both repositories are built from the same model list, so a new extension class must be
      // added to CROSS_PROVIDER_MODELS or neither repository receives it.
      RelatedPropertyRepository staticRepo = new RelatedPropertyRepository(
         CROSS_PROVIDER_MODELS);

      KeyExistsInPropertyRepository keyExistsInPropertyRepository =
         new KeyExistsInPropertyRepository(CROSS_PROVIDER_MODELS);

      // The special cases are applied first, so the related-property layer and its connection
      // supplier both work on top of them.
      final DataProvider withSpecialCases = withWcpSpecialCases(
         dataProvider, propertyConverter);

      // The same withSpecialCases instance is both the delegate and the connection handed out by
      // the supplier. Any connection this layer obtains is that inner provider, never the outer
      // KeyExistsInPropertyProvider built below.
      DataProvider decorated = new RelatedPropertyProviderConnection(
         withSpecialCases,
         new ConnectionSupplier() {
            @Override
            public DataProvider getConnection() {
                // Returns the captured local, which must be final so that the anonymous class can
                // reference it.
                return withSpecialCases;
            }
        },
         staticRepo);

      // The outermost layer, and the only one given the executor, the instance UUID resolver and
      // the schema cache. The full call order is key-exists, related properties, special cases,
      // then the original provider.
      return new KeyExistsInPropertyProvider(
         decorated,
         keyExistsInPropertyRepository,
         executor,
         referenceResolver,
         querySchemaCache);
   }

   /**
    * Creates {@code DataProvider} that has special cases defined to support
    * WCP Vsphere providers.
    *
    * @param provider data provider decorated with special cases.
    * @param propertyConverter converter for vAPI property values
    * @return special cases {@code DataProvider}
    */
   private static DataProvider withWcpSpecialCases(DataProvider provider, VapiPropertyValueConverter propertyConverter) {
      assert provider != null;
      assert propertyConverter != null;
      // Each assignment wraps the previous result, so the profile-capacity case sits closest to
      // the original provider and the cluster master VM names case ends up outermost.
      DataProvider specialCaseProvider = provider;

      specialCaseProvider = new ProfileCapacityIsAssignedToWorkloadRelationshipSpecialCase(
                              specialCaseProvider);
      // The DVS name special case is the only wrapper here that takes the vAPI property converter.
      specialCaseProvider = new WcpDvsNameRelationshipSpecialCase(
         specialCaseProvider, propertyConverter);
      specialCaseProvider = new ClusterMasterVmNamesRelationshipSpecialCase(
         specialCaseProvider);
      return specialCaseProvider;
   }
}

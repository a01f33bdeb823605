/*
 * Declares cross-provider property mappings: string constants build qualified property paths by
 * joining a model name and a path with a slash, and nested extension classes bind each Boolean
 * field to a vSAN model property through one or more relationship paths that start at their own
 * model. The extension classes are gathered in a static list, and withCrossProviderRelationships
 * turns that list into a RelatedPropertyRepository and wraps a given DataProvider with it. Apart
 * from these constants and the list, no state is kept; each wrap builds its own repository.
 */
package com.vmware.cis.data.service.impl.internal.adapters.vcenter;

import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Defines model fields whose values are resolved through relationships to
 * models of other providers.
 */
public final class CrossProviderRelationships {

   /**
    * Model names; every property and relationship constant below is one of these prefixes followed
    * by a slash and a path.
    */
   public static final String CLUSTER = "ClusterComputeResource";
   public static final String DATASTORE = "Datastore";
   public static final String HOST_SYSTEM = "HostSystem";
   public static final String VIRTUAL_MACHINE = "VirtualMachine";
   public static final String VSAN_CLUSTER = "com.vmware.vsan.ClusterModel";
   public static final String VSAN_HOST_SYSTEM = "com.vmware.vsan.HostModel";

   /*
    * Relationships and properties
    */
   public static final String DS_SERVER_CLUSTER = DATASTORE + "/serverCluster/@moId";
   public static final String HOST_CLUSTER = HOST_SYSTEM + "/cluster/@moId";
   public static final String HOST_IS_CONNECTED = HOST_SYSTEM + "/isConnected";
   public static final String HOST_IN_MAINTENANCE =
         HOST_SYSTEM + "/runtime/inMaintenanceMode";
   public static final String VM_CLUSTER = VIRTUAL_MACHINE + "/cluster/@moId";
   public static final String VM_HOST = VIRTUAL_MACHINE + "/runtime/host";
   public static final String VSAN_CLUSTER_COMPUTE_ONLY =
         VSAN_CLUSTER + "/isComputeOnly";
   public static final String VSAN_CLUSTER_HAS_TWO_HOSTS =
         VSAN_CLUSTER + "/hasTwoHosts";
   public static final String VSAN_CLUSTER_PERF_SVC_CONFIG_ENABLED =
         VSAN_CLUSTER + "/isPerfsvcEnabled";
   public static final String VSAN_CLUSTER_POWERED_OFF =
         VSAN_CLUSTER + "/isPoweredOff";
   public static final String VSAN_CLUSTER_POWERED_ON =
         VSAN_CLUSTER + "/isPoweredOn";
   public static final String VSAN_CLUSTER_POWERING_OFF =
         VSAN_CLUSTER + "/isPoweringOff";
   public static final String VSAN_CLUSTER_POWERING_ON =
         VSAN_CLUSTER + "/isPoweringOn";
   public static final String VSAN_CLUSTER_VSAN_ENABLED =
         VSAN_CLUSTER + "/isVsanEnabled";
   public static final String VSAN_CLUSTER_VSAN_PMEM_ENABLED =
         VSAN_CLUSTER + "/isVsanPMemEnabled";
   public static final String VSAN_HOST_SYSTEM_WITNESSED_CLUSTER =
         VSAN_HOST_SYSTEM + "/witnessedCluster";

   /**
    * Extension for the Datastore model that contains cross-provider
    * fields.
    */
   @QueryModel(DATASTORE)
   public static final class DatastoreExt {

      /**
       * Each field pairs a target property on the vSAN cluster model with the relationship that
       * leads to it; every field of this class goes from the datastore through DS_SERVER_CLUSTER.
       */
      @Property(VSAN_CLUSTER_POWERED_OFF)
      @Relationship(DS_SERVER_CLUSTER)
      public Boolean isVsanClusterPoweredOff;

      @Property(VSAN_CLUSTER_POWERED_ON)
      @Relationship(DS_SERVER_CLUSTER)
      public Boolean isVsanClusterPoweredOn;

      @Property(VSAN_CLUSTER_POWERING_ON)
      @Relationship(DS_SERVER_CLUSTER)
      public Boolean isVsanClusterPoweringOn;

      @Property(VSAN_CLUSTER_POWERING_OFF)
      @Relationship(DS_SERVER_CLUSTER)
      public Boolean isVsanClusterPoweringOff;

   }

   /**
    * Extension for the HostSystem model that contains cross-provider
    * fields.
    */
   @QueryModel(HOST_SYSTEM)
   public static final class HostSystemExt {

      /**
       * Every field of this class reaches the cluster through the host's own HOST_CLUSTER
       * relationship, so they differ only in the cluster property they read.
       */
      @Property(VSAN_CLUSTER_COMPUTE_ONLY)
      @Relationship(HOST_CLUSTER)
      public Boolean isClusterComputeOnly;

      @Property(VSAN_CLUSTER_PERF_SVC_CONFIG_ENABLED)
      @Relationship(HOST_CLUSTER)
      public Boolean isPerfSvcConfigEnabledOnCluster;

      @Property(VSAN_CLUSTER_POWERED_OFF)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanClusterPoweredOff;

      @Property(VSAN_CLUSTER_POWERED_ON)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanClusterPoweredOn;

      @Property(VSAN_CLUSTER_POWERING_ON)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanClusterPoweringOn;

      @Property(VSAN_CLUSTER_POWERING_OFF)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanClusterPoweringOff;

      @Property(VSAN_CLUSTER_VSAN_ENABLED)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanEnabledOnCluster;

      @Property(VSAN_CLUSTER_VSAN_PMEM_ENABLED)
      @Relationship(HOST_CLUSTER)
      public Boolean isVsanPmemEnabledOnCluster;

   }

   /**
    * Extension for the VM model that contains cross-provider fields.
    */
   @QueryModel(VIRTUAL_MACHINE)
   public static final class VirtualMachineExt {

      @Property(VSAN_CLUSTER_POWERED_OFF)
      @Relationship(VM_CLUSTER)
      public Boolean isVsanClusterPoweredOff;

      @Property(VSAN_CLUSTER_POWERED_ON)
      @Relationship(VM_CLUSTER)
      public Boolean isVsanClusterPoweredOn;

      @Property(VSAN_CLUSTER_POWERING_ON)
      @Relationship(VM_CLUSTER)
      public Boolean isVsanClusterPoweringOn;

      @Property(VSAN_CLUSTER_POWERING_OFF)
      @Relationship(VM_CLUSTER)
      public Boolean isVsanClusterPoweringOff;

      @Property(VSAN_CLUSTER_VSAN_ENABLED)
      @Relationship(VM_CLUSTER)
      public Boolean isVsanEnabledOnCluster;

      /**
       * Unlike the other fields of this class, this one lists two relationships in order, VM_HOST
       * from the VM to its host and then HOST_CLUSTER from that host, instead of the single
       * VM_CLUSTER step.
       */
      @Property(VSAN_CLUSTER_PERF_SVC_CONFIG_ENABLED)
      @Relationship({
            VM_HOST,
            HOST_CLUSTER
      })
      public Boolean isPerfSvcConfigEnabledOnCluster;

   }

   /**
    * Utilizes the special "@modelKey" reference to the model's own field value
    * for navigation.
    */
   @QueryModel(VSAN_HOST_SYSTEM)
   public static final class VsanHostSystemExt {

      @Property(VSAN_CLUSTER_HAS_TWO_HOSTS)
      @Relationship(VSAN_HOST_SYSTEM_WITNESSED_CLUSTER)
      public Boolean hasWitnessedClusterWithTwoHosts;

      @Property(VSAN_CLUSTER_VSAN_ENABLED)
      @Relationship({
            "@modelKey",
            HOST_CLUSTER
      })
      public Boolean isVsanEnabledOnCluster;

      @Property(VSAN_CLUSTER_VSAN_PMEM_ENABLED)
      @Relationship({
            "@modelKey",
            HOST_CLUSTER
      })
      public Boolean isVsanPmemEnabledOnCluster;

      @Property(VSAN_CLUSTER_COMPUTE_ONLY)
      @Relationship({
            "@modelKey",
            HOST_CLUSTER
      })
      public Boolean isClusterComputeOnly;

      @Property(VSAN_CLUSTER_POWERED_OFF)
      @Relationship({
            "@modelKey",
            HOST_CLUSTER
      })
      public Boolean isVsanClusterPoweredOff;

      @Property(VSAN_CLUSTER_PERF_SVC_CONFIG_ENABLED)
      @Relationship({
            "@modelKey",
            HOST_CLUSTER
      })
      public Boolean isPerfSvcConfigEnabledOnCluster;

      @Property(HOST_IN_MAINTENANCE)
      @Relationship("@modelKey")
      public Boolean inMaintenanceMode;

      @Property(HOST_IS_CONNECTED)
      @Relationship("@modelKey")
      public Boolean isConnected;

   }

   /**
    * Classes whose annotations supply the mappings; the first entry is referenced by its fully
    * qualified name from another package. Arrays.asList gives a fixed-size list, so entries cannot
    * be added or removed at runtime.
    */
   private static final Collection<Class<?>> CROSS_PROVIDER_MODELS =
         Arrays.asList(
               com.vmware.cis.data.internal.adapters.vcenter.CrossProviderRelationships.ClusterExt.class,
               DatastoreExt.class,
               HostSystemExt.class,
               VirtualMachineExt.class,
               VsanHostSystemExt.class);

   /**
    * Wraps the specified provider so that it resolves the cross-provider
    * related properties.
    */
   public static DataProvider withCrossProviderRelationships(
         DataProvider dataProvider,
         ExecutorService executor) {
      // These checks run only when assertions are enabled; otherwise a null argument is not
      // stopped here.
      assert dataProvider != null;
      assert executor != null;

      // A new repository is built from CROSS_PROVIDER_MODELS on every call, so each wrapped
      // provider gets its own instance.
      RelatedPropertyRepository staticRepo =
            new RelatedPropertyRepository(CROSS_PROVIDER_MODELS);
      // The same provider is passed both directly and as a supplier that always returns that
      // provider.
      return new RelatedPropertyProviderConnection(dataProvider, () -> dataProvider, staticRepo);
   }

}

/*
 * Defines four fixed lists of extended data model classes and builds one
 * CustomPropertyRepositories from each. The four repositories are public constants for the VMOMI,
 * Vim, Content Library and WCP model sets. The lists are Guava ImmutableLists, so they cannot be
 * changed after class initialization. Each repository is created once, when the class is
 * initialized, and is shared by every user of its constant. The class has no methods, so a model
 * joins a set only by being added to the matching list here.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.google.common.collect.ImmutableList;
import com.vmware.cis.data.internal.adapters.cl.model.LibraryExtendedDataModel;
import com.vmware.cis.data.internal.adapters.cl.model.LibraryItemExtendedDataModel;
import com.vmware.cis.data.internal.adapters.cl.model.LibraryItemTypeExtendedDataModel;
import com.vmware.cis.data.internal.adapters.cl.model.LibraryTypeExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.AnyComputeResourceExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.AnyDvsExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.AnyNetworkExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.AnyResourcePoolExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.ClusterExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.ComputeResourceExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.DatacenterExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.DatastoreExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.DsClusterExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.DvPortgroupExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.DvsExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.FolderExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.HostExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.HostNetworkExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.HostProfileExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.NetworkExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.OpaqueNetworkExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.ResourcePoolExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.VAppExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.VimSearchExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.VmExtendedDataModel;
import com.vmware.cis.data.internal.adapters.vmomi.model.VmwareDvsExtendedDataModel;
import com.vmware.cis.data.internal.adapters.wcp.model.WcpClusterExtendedDataModel;
import com.vmware.cis.data.internal.provider.ext.CustomPropertyRepositories;

import java.util.Collection;

/**
 * Provide required set of {@link CustomPropertyRepositories} for the different
 * types of models.
 */
public final class VcenterCustomPropertyRepositories {
   /**
    * Seventeen classes. This list takes the VMOMI variant of DvPortgroupExtendedDataModel; each of
    * its other sixteen entries also appears in VIM_MODELS.
    */
   private static final Collection<Class<?>> VMOMI_MODELS =
         ImmutableList.<Class<?>>builder()
                      .add(ClusterExtendedDataModel.class)
                      .add(ComputeResourceExtendedDataModel.class)
                      .add(DatacenterExtendedDataModel.class)
                      .add(DatastoreExtendedDataModel.class)
                      .add(DsClusterExtendedDataModel.class)
                      .add(DvPortgroupExtendedDataModel.VmomiDvPortgroupExtendedDataModel.class)
                      .add(DvsExtendedDataModel.class)
                      .add(FolderExtendedDataModel.class)
                      .add(HostExtendedDataModel.class)
                      .add(HostProfileExtendedDataModel.class)
                      .add(NetworkExtendedDataModel.class)
                      .add(OpaqueNetworkExtendedDataModel.class)
                      .add(ResourcePoolExtendedDataModel.class)
                      .add(VAppExtendedDataModel.class)
                      .add(VimSearchExtendedDataModel.class)
                      .add(VmExtendedDataModel.class)
                      .add(VmwareDvsExtendedDataModel.class)
                      .build();

   /**
    * Static fields initialize in textual order, so each list must stay declared above the
    * repository that reads it. Moving this line above VMOMI_MODELS would pass null to the
    * constructor.
    */
   public static final CustomPropertyRepositories VMOMI_CUSTOM_PROP_REPOSITORIES =
         new CustomPropertyRepositories(VMOMI_MODELS);

   /**
    * Holds the same sixteen shared entries as VMOMI_MODELS plus the Vim variant of
    * DvPortgroupExtendedDataModel, then five more: the four Any models and
    * HostNetworkExtendedDataModel, for twenty-two classes. The two lists are kept by hand, so a
    * model added to one is not added to the other.
    */
   private static final Collection<Class<?>> VIM_MODELS =
         ImmutableList.<Class<?>>builder()
                      .add(ClusterExtendedDataModel.class)
                      .add(ComputeResourceExtendedDataModel.class)
                      .add(DatacenterExtendedDataModel.class)
                      .add(DatastoreExtendedDataModel.class)
                      .add(DsClusterExtendedDataModel.class)
                      .add(DvPortgroupExtendedDataModel.VimDvPortgroupExtendedDataModel.class)
                      .add(DvsExtendedDataModel.class)
                      .add(FolderExtendedDataModel.class)
                      .add(HostExtendedDataModel.class)
                      .add(HostProfileExtendedDataModel.class)
                      .add(NetworkExtendedDataModel.class)
                      .add(OpaqueNetworkExtendedDataModel.class)
                      .add(ResourcePoolExtendedDataModel.class)
                      .add(VAppExtendedDataModel.class)
                      .add(VimSearchExtendedDataModel.class)
                      .add(VmExtendedDataModel.class)
                      .add(VmwareDvsExtendedDataModel.class)
                      .add(AnyComputeResourceExtendedDataModel.class)
                      .add(AnyDvsExtendedDataModel.class)
                      .add(AnyNetworkExtendedDataModel.class)
                      .add(AnyResourcePoolExtendedDataModel.class)
                      .add(HostNetworkExtendedDataModel.class)
                      .build();

   /**
    * Built from VIM_MODELS and subject to the same ordering rule: the list must be declared above
    * this line.
    */
   public static final CustomPropertyRepositories VIM_CUSTOM_PROP_REPOSITORIES =
         new CustomPropertyRepositories(VIM_MODELS);

   /**
    * The four Content Library models. These do not appear in either the VMOMI or the Vim list, so
    * they get their own repository.
    */
   private static final Collection<Class<?>> CL_MODELS =
         ImmutableList.<Class<?>>builder()
                      .add(LibraryTypeExtendedDataModel.class)
                      .add(LibraryExtendedDataModel.class)
                      .add(LibraryItemTypeExtendedDataModel.class)
                      .add(LibraryItemExtendedDataModel.class)
                      .build();
   public static final CustomPropertyRepositories CL_CUSTOM_PROP_REPOSITORIES =
         new CustomPropertyRepositories(CL_MODELS);

   /**
    * A single-entry list, so WCP_CUSTOM_PROP_REPOSITORIES covers only WcpClusterExtendedDataModel.
    */
   private static final Collection<Class<?>> WCP_MODELS =
         ImmutableList.<Class<?>>builder()
                      .add(WcpClusterExtendedDataModel.class)
                      .build();
   /**
    * Declared below WCP_MODELS for the same static initialization order reason as the other
    * repositories.
    */
   public static final CustomPropertyRepositories WCP_CUSTOM_PROP_REPOSITORIES =
         new CustomPropertyRepositories(WCP_MODELS);
}

/*
 * Builds four fixed provider registries once, when the class loads, and uses them to build layered
 * data providers for VMOMI and VIM back compat. Both factory methods use the same three layers.
 * The caller's batch provider is wrapped in a filtering layer, then a VimSearchDataProvider, then
 * a BackCompatPropertyProviderConnection, which is the outermost layer and is returned. The two
 * chains differ only in which registries they get and in their declared return type. Every chain
 * built by this class shares the static registries.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VimSearchDataProvider;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Class containing the {@link BackCompatPropertyProvider} and {@link BackCompatFilteringProvider}
 * instances registered for VMOMI and VIM back compat.
 *
 *
 */
public final class BackCompatPropertyProviders {
   /**
    * Each registry is final and filled only in the static block below, so the VMOMI and VIM
    * registries are fixed for the life of the class.
    */
   private static final BackCompatPropertyProviderRepository<BackCompatPropertyProvider> VMOMI_PROPERTY_PROVIDER_REPOSITORY;
   private static final BackCompatPropertyProviderRepository<BackCompatFilteringProvider> VMOMI_FILTERING_PROVIDER_REPOSITORY;
   private static final BackCompatPropertyProviderRepository<BackCompatPropertyProvider> VIM_PROPERTY_PROVIDER_REPOSITORY;
   private static final BackCompatPropertyProviderRepository<BackCompatFilteringProvider> VIM_FILTERING_PROVIDER_REPOSITORY;
   static {
      // Every provider class in the VIM property list further down also appears in this list.
      final List<BackCompatPropertyProvider> vmomiProviders = new ArrayList<>();
      vmomiProviders.add(new PathToTheRootPropertyProvider());
      vmomiProviders.add(new CapacityPropertyProvider());
      vmomiProviders.add(new HostCapacityPropertyProvider());
      vmomiProviders.add(new VmFolderSummaryPropertyProvider());
      vmomiProviders.add(new VappStoragePropertyProvider());
      vmomiProviders.add(new VmIsClusterVmPropertyProvider());
      vmomiProviders.add(new VmVsanFaultDomainNamePropertyProvider());
      vmomiProviders.add(new LayoutDatastoresPropertyProvider());
      vmomiProviders.add(new ManagedByInfoPropertyProvider());
      vmomiProviders.add(new VCenterNamePropertyProvider());
      vmomiProviders.add(new ParentNamePropertyProvider());
      vmomiProviders.add(new HostCountByComplianceStatusPropertyProvider());
      vmomiProviders.add(new CcrStandardNetworkPropertyProvider());
      vmomiProviders.add(new CcrPortGroupPropertyProvider());
      vmomiProviders.add(new CcrOpaqueNetworkPropertyProvider());
      vmomiProviders.add(new VappHostNetworkPropertyProvider());
      vmomiProviders.add(new VappDvpgPropertyProvider());
      // This provider is built with false here but with true in the VIM list, so the two chains
      // get differently configured instances of it.
      vmomiProviders.add(new NonPodOrPrimaryFTVMPropertyProvider(false));
      VMOMI_PROPERTY_PROVIDER_REPOSITORY = BackCompatPropertyProviderRepository.forProviders(vmomiProviders);

      // VMOMI filtering registers three providers: tags, custom fields, and name plus guest IP.
      final List<BackCompatFilteringProvider> vmomiFilteringProviders = new ArrayList<>();
      vmomiFilteringProviders.add(new TagsFilteringProvider());
      vmomiFilteringProviders.add(new CustomFieldsFilteringProvider());
      vmomiFilteringProviders.add(new NameAndGuestIpFilteringProvider());
      VMOMI_FILTERING_PROVIDER_REPOSITORY = BackCompatPropertyProviderRepository.forProviders(vmomiFilteringProviders);

      // The VIM property registry gets its own provider instances, not the ones created for VMOMI.
      final List<BackCompatPropertyProvider> vimPropertyProviders = new ArrayList<>();
      vimPropertyProviders.add(new HostCapacityPropertyProvider());
      vimPropertyProviders.add(new HostCountByComplianceStatusPropertyProvider());
      vimPropertyProviders.add(new CcrStandardNetworkPropertyProvider());
      vimPropertyProviders.add(new CcrPortGroupPropertyProvider());
      vimPropertyProviders.add(new CcrOpaqueNetworkPropertyProvider());
      vimPropertyProviders.add(new VappHostNetworkPropertyProvider());
      vimPropertyProviders.add(new VappDvpgPropertyProvider());
      vimPropertyProviders.add(new VmIsClusterVmPropertyProvider());
      vimPropertyProviders.add(new NonPodOrPrimaryFTVMPropertyProvider(true));
      VIM_PROPERTY_PROVIDER_REPOSITORY = BackCompatPropertyProviderRepository.forProviders(vimPropertyProviders);

      // Only the tags filtering provider is registered for VIM.
      final List<BackCompatFilteringProvider> vimFilteringProviders = new ArrayList<>();
      vimFilteringProviders.add(new TagsFilteringProvider());
      VIM_FILTERING_PROVIDER_REPOSITORY = BackCompatPropertyProviderRepository.forProviders(vimFilteringProviders);

   }

   /**
    * Creates data provider for VMOMI back compat that uses the specified underlying
    * vim data provider and the VLSI client for back-compatibility.
    *
    */
   public static DataProvider withVmomiBackCompat(BatchDataProvider provider,
         DataProvider tagAssociationDataProvider, DataProvider customFieldsDataProvider,
         Client vlsiClient, ExecutorService executor, QuerySchemaCache schemaCache,
         String serviceTypeAndVersion) {
      // These checks run only when assertions are enabled. The tag association and custom fields
      // providers are never checked, so null values pass through to
      // FilteringBackCompatDataProvider.
      assert provider != null;
      assert vlsiClient != null;
      assert executor != null;
      assert schemaCache != null;
      assert serviceTypeAndVersion != null;
      // The filtering layer wraps the caller's provider directly, so it is the innermost added
      // layer and uses the VMOMI filtering registry.
      final BatchDataProvider filteringBackCompatDataProvider = new FilteringBackCompatDataProvider(provider,
            tagAssociationDataProvider, customFieldsDataProvider, VMOMI_FILTERING_PROVIDER_REPOSITORY, executor);
      final BatchDataProvider vimSearchDataProvider = new VimSearchDataProvider(filteringBackCompatDataProvider,
            schemaCache, serviceTypeAndVersion);
      // The property connection is the outermost layer and gets the VMOMI property registry. The
      // result is declared only as DataProvider, although the VIM factory returns the same class
      // as a BatchDataProvider.
      return new BackCompatPropertyProviderConnection(vimSearchDataProvider, VMOMI_PROPERTY_PROVIDER_REPOSITORY,
            vlsiClient, executor);
   }

   /**
    * Creates data provider for VIM back compat that uses the specified underlying
    * vim data provider and the VLSI client for back-compatibility.
    *
    */
   public static BatchDataProvider withVimBackCompat(BatchDataProvider provider,
         DataProvider tagAssociationDataProvider, DataProvider customFieldsDataProvider,
         Client vlsiClient, ExecutorService executor, QuerySchemaCache schemaCache,
         String serviceTypeAndVersion) {
      // Same preconditions as the VMOMI factory; again, the tag association and custom fields
      // providers may be null.
      assert provider != null;
      assert vlsiClient != null;
      assert executor != null;
      assert schemaCache != null;
      assert serviceTypeAndVersion != null;
      // Same wrapping order as the VMOMI chain, but this layer gets the VIM filtering registry,
      // which holds only the tags provider.
      final BatchDataProvider filteringBackCompatDataProvider = new FilteringBackCompatDataProvider(provider,
            tagAssociationDataProvider, customFieldsDataProvider, VIM_FILTERING_PROVIDER_REPOSITORY, executor);
      final BatchDataProvider vimSearchDataProvider = new VimSearchDataProvider(filteringBackCompatDataProvider,
            schemaCache, serviceTypeAndVersion);
      // This factory keeps the BatchDataProvider type, so callers can still use the batch
      // interface on the result.
      return new BackCompatPropertyProviderConnection(vimSearchDataProvider, VIM_PROPERTY_PROVIDER_REPOSITORY,
            vlsiClient, executor);
   }

}

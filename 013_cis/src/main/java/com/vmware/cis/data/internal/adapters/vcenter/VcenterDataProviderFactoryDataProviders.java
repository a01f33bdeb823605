package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.federation.FederationConnection;
import com.vmware.cis.data.internal.adapters.federation.InstanceUuidRouter;
import com.vmware.cis.data.internal.adapters.federation.QueryRouter;
import com.vmware.cis.data.internal.adapters.federation.RouterChain;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.federation.Evdatix1ForeignKeyRouter;
import com.vmware.cis.data.internal.adapters.federation.Evdatix1ModelKeyRouter;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.provider.profiler.DataProviderProfilerFactory;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.vcenter.VcenterDataProviderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the given data provider factories to create data providers for the vCenter servers
 * discovered through the service locator. For each factory, the data providers it creates are
 * bound together in a federation data provider.
 *
 * Data flow:
 * {@link VcenterDataProviderFactory} ->  FEDERATION DATA PROVIDER [ QUERY, TASK ] -> per-VC data providers
 */
public final class VcenterDataProviderFactoryDataProviders {
   private static final Logger _logger = LoggerFactory.getLogger(
         VcenterDataProviderFactoryDataProviders.class);

   private final Collection<VcenterDataProviderFactory> _providerFactories;

   private final ServiceLocator _serviceLocator;

   private final VmomiDataProviderConfig _vmomiCfg;

   // Thread pool used by the TaskExecutor, associated with the federation data provider
   private final ExecutorService _executor;

   private final long _providerOperationThreshold;


   /**
    * @param providerFactories Data provider factories
    * @param serviceLocator Service locator used to discover vCenter servers
    * @param vmomiCfg Configuration for VMOMI data provider used to discover vCenter servers
    * @param executor Thread pool for federation
    * @param providerOperationThreshold A threshold value; used for profiling
    *                                   operations on wrapped data providers
    */
   public VcenterDataProviderFactoryDataProviders(
         Collection<VcenterDataProviderFactory> providerFactories, ServiceLocator serviceLocator,
         VmomiDataProviderConfig vmomiCfg, ExecutorService executor,
         long providerOperationThreshold) {
      Validate.notNull(providerFactories);
      Validate.notNull(serviceLocator);
      Validate.notNull(vmomiCfg);
      Validate.notNull(executor);
      // Zero is accepted. Negative values, like null arguments, are rejected with
      // IllegalArgumentException.
      Validate.isTrue(providerOperationThreshold >= 0);

      _providerFactories = providerFactories;
      _serviceLocator = serviceLocator;
      _vmomiCfg = vmomiCfg;
      _executor = executor;
      _providerOperationThreshold = providerOperationThreshold;
   }


   /**
    * Gets one federation data provider per data provider factory, each federating the
    * data providers created for the discovered vCenter servers.
    *
    * @return Collection of data providers; possibly empty
    */
   public Collection<DataProvider> get() {
      // Checked before discovery so that no vCenter lookup happens when there is nothing to
      // create.
      if (_providerFactories.isEmpty()) {
         _logger.info("No data provider factories found");
         return Collections.emptyList();
      }
      // Discovery runs once per call, and the same GUID set is shared by every factory, so all
      // federations cover the same vCenter servers.
      Set<String> vcGuids = ServiceEndpointDiscovery.getVcGuids(_serviceLocator, _vmomiCfg);
      if (vcGuids.isEmpty()) {
         _logger.info("No VC servers found. Will not create data providers via data provider "
               + "factories.");
         return Collections.emptyList();
      }
      _logger.info("Creating data providers via data provider factories for VC servers: {}", vcGuids);

      // One federation per factory, in the collection's iteration order. Nothing is cached, so
      // each call creates new providers.
      List<DataProvider> federations = new ArrayList<>(_providerFactories.size());
      for (VcenterDataProviderFactory providerFactory : _providerFactories) {
         federations.add(federate(providerFactory, vcGuids));
      }

      return federations;
   }


   /**
    * Federates the data providers associated with each vCenter server.
    *
    * @param providerFactory The factory to be used for creating vCenter data providers.
    * @param vcGuids The vCenter GUIDs: list of vCenter servers
    * @return Federation data provider over the vCenter data providers.
    */
   private DataProvider federate(VcenterDataProviderFactory providerFactory, Set<String> vcGuids) {
      assert providerFactory != null;
      // get() returns early on an empty GUID set, so this holds for every call made from there.
      assert !vcGuids.isEmpty();

      List<FederationConnection.FederatedProviderInfo> nodes = new ArrayList<>(vcGuids.size());
      for (String vcGuid : vcGuids) {
         DataProvider dataProvider = providerForVc(providerFactory, vcGuid);
         // A VC whose provider could not be created is left out, so one failing VC does not block
         // the others in this federation.
         if (dataProvider == null) {
            continue;
         }
         // Each node uses the provider's toString() as its name and the VC GUID as its key. It
         // wraps the provider in a profiling wrapper with the configured threshold, so the
         // federation calls the wrapped instance rather than the raw one.
         nodes.add(new FederationConnection.FederatedProviderInfo(
                 dataProvider.toString(),
                 vcGuid,
                 DataProviderProfilerFactory.profileProvider(dataProvider, _providerOperationThreshold)));
      }
      return federate(nodes);
   }


   /**
    * Creates data provider for a vCenter server, given the VC's GUID.
    *
    * @param providerFactory The factory to be used for creating the VC data provider.
    * @param vcGuid GUID of the vCenter server whose data provider should be created.
    * @return Data provider for the vCenter server; null if it could not be created
    */
   private DataProvider providerForVc(VcenterDataProviderFactory providerFactory, String vcGuid) {
      assert providerFactory != null;
      assert vcGuid != null;

      DataProvider dataProvider = null;
      // Only RuntimeException is caught. The failure is logged and the VC is skipped, while
      // checked errors and Errors still propagate.
      try {
         dataProvider = providerFactory.getDataProviderForVcenter(vcGuid);
      } catch (RuntimeException ex) {
         // SLF4J treats the trailing exception, which has no placeholder, as the throwable and
         // logs its stack trace.
         _logger.error("Failed to create data provider via factory '{}' for VC '{}'",
               providerFactory.getClass(), vcGuid, ex);
         return null;
      }
      if (dataProvider == null) {
         _logger.error("No data provider via factory '{}' for VC '{}'", providerFactory.getClass(),
                 vcGuid);
      } else {
         _logger.debug("Created data provider for VC '{}' : '{}'", vcGuid, dataProvider);
      }

      // Null here means the factory returned nothing; the caller skips the VC either way.
      return dataProvider;
   }


   /**
    * Wrapping multiple VC data providers in FederationConnection.
    *
    * @param nodes VC data providers to be wrapped in FederationConnection
    * @return Data provider that federates multiple underlying data providers
    */
   private DataProvider federate(List<FederationConnection.FederatedProviderInfo> nodes) {
      assert nodes != null;
      assert !nodes.isEmpty();

      // Each federation gets its own router chain and task executor; only the thread pool is
      // shared across federations.
      QueryRouter queryRouter = new RouterChain(
            new InstanceUuidRouter(),
            new Evdatix1ModelKeyRouter(),
            new Evdatix1ForeignKeyRouter());

      // Federation DataProvider class used to support basic and tasks operations
      DataProvider federation = new FederationConnection(queryRouter, new TaskExecutor(_executor,
            TaskExecutor.ErrorHandlingPolicy.LENIENT), nodes);

      return federation;
   }
}

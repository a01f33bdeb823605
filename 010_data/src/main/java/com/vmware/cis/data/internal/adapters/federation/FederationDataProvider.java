/*
 * Connects to each configured service instance and combines those that connected into one
 * federated provider. For each instance it builds a refreshable token source from the caller's
 * TokenProvider and the instance's SSO domain, and asks the instance's connector for a connection.
 * The connection's provider is paired with the instance's service instance uuid for routing. The
 * returned connection serves the FederationConnection built from those providers and on close
 * closes every underlying connection it opened.
 */
package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.common.RefreshableAuthenticationTokenSource;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection.FederatedProviderInfo;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to the service instances of a federation, each with the caller's token for the
 * instance's SSO domain, and federates the connected providers ({@link FederationConnection}).
 */
public final class FederationDataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(FederationDataProvider.class);

   private final QueryRouter _router;
   private final ExecutorService _executor;
   private final QuerySchemaCache _schemaCache;
   private final List<FederatedInstanceInfo> _instanceInfos;

   public FederationDataProvider(QueryRouter router, ExecutorService executor,
         QuerySchemaCache schemaCache, Collection<FederatedInstanceInfo> instanceInfos) {
      assert router != null;
      assert executor != null;
      assert schemaCache != null;
      assert instanceInfos != null;
      _router = router;
      _executor = executor;
      _schemaCache = schemaCache;
      // Copied so later changes to the caller's collection do not change which instances are
      // federated.
      _instanceInfos = new ArrayList<>(instanceInfos);
   }

   /**
    * Connects to every instance. An instance that fails to connect is logged and left out.
    *
    * @throws IllegalStateException if no instance could be connected
    */
   public DataProviderConnection getConnection(TokenProvider tokenProvider) {
      assert tokenProvider != null;

      // Kept apart from the provider infos because close needs the connections; both lists gain
      // one entry per connected instance, in the same order.
      final List<DataProviderConnection> connections = new ArrayList<>(_instanceInfos.size());
      List<FederatedProviderInfo> providerInfos = new ArrayList<>(_instanceInfos.size());
      for (FederatedInstanceInfo info : _instanceInfos) {
         // A runtime exception from one instance drops only that instance and the rest still
         // connect, so the result may cover fewer instances than configured.
         try {
            DataProviderConnection connection = info._connector.getConnection(
                  new RefreshableAuthenticationTokenSource(tokenProvider, info._ssoDomain));
            connections.add(connection);
            providerInfos.add(new FederatedProviderInfo(info._name,
                  info._instanceId.getServiceInstanceUuid(), connection.getDataProvider()));
         } catch (RuntimeException ex) {
            _logger.error("Could not connect to {}; its data will not be available", info, ex);
         }
      }
      // FederationConnection.create requires a non-empty list, so having no connected instance is
      // reported here as an exception instead.
      if (providerInfos.isEmpty()) {
         throw new IllegalStateException("Could not connect to any of " + _instanceInfos);
      }
      final DataProvider provider =
            FederationConnection.create(_router, _executor, _schemaCache, providerInfos);
      return new DataProviderConnection() {
         @Override
         public DataProvider getDataProvider() {
            return provider;
         }

         @Override
         public void close() {
            // Every connection gets a close attempt even if an earlier one throws, so one failing
            // instance does not leave the others open.
            for (DataProviderConnection connection : connections) {
               try {
                  connection.close();
               } catch (Exception ex) {
                  _logger.warn("Could not close connection {}", connection, ex);
               }
            }
         }

         @Override
         public String toString() {
            return provider.toString();
         }
      };
   }

   @Override
   public String toString() {
      return "FederationDataProvider" + _instanceInfos;
   }

   /**
    * A service instance of the federation: how to connect to it and with which SSO domain.
    */
   public static final class FederatedInstanceInfo {
      private final String _name;
      private final IdentifiableServiceInstance _instanceId;
      private final DataProviderConnector _connector;
      private final SsoDomain _ssoDomain;

      public FederatedInstanceInfo(String name, IdentifiableServiceInstance instanceId,
            DataProviderConnector connector, SsoDomain ssoDomain) {
         assert name != null;
         assert instanceId != null;
         assert connector != null;
         _name = name;
         _instanceId = instanceId;
         _connector = connector;
         // The SSO domain is not checked for null and is handed as is to the token source in
         // getConnection.
         _ssoDomain = ssoDomain;
      }

      @Override
      public String toString() {
         return _name;
      }
   }
}

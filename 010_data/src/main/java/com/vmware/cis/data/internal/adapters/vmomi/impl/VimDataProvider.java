/*
 * Sends a batch of queries through one client. The converter turns the queries into query specs, a
 * single executeQuery call to the DataProviderManager runs them, and the converter maps the
 * results back. The manager stub is looked up on first use and then cached in a volatile field.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.dp.DataProviderManager;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.Collections;
import java.util.List;

/**
 * Data provider over the query API of vCenter (vim.dp): queries are converted to query specs,
 * sent as one batch, and the results converted back.
 */
public final class VimDataProvider implements BatchDataProvider {

   private final Client _vlsiClient;
   private final ProviderConverter _converter;
   private volatile DataProviderManager _manager;

   public VimDataProvider(Client vlsiClient, ProviderConverter converter) {
      assert vlsiClient != null;
      assert converter != null;
      _vlsiClient = vlsiClient;
      _converter = converter;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // A single query goes as a batch of one, and its result is at index 0.
      return executeQueryBatch(Collections.singletonList(query)).get(0);
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      assert queryBatch != null;
      QuerySpec[] specs = _converter.convertQueries(queryBatch);
      com.vmware.vim.binding.vim.dp.ResultSet[] results = manager().executeQuery(specs);
      // The specs go back to the converter together with the batch so that it can pair each result
      // with the query it answers.
      return _converter.convertResultSets(results, specs, queryBatch);
   }

   @Override
   public QuerySchema getSchema() {
      return _converter.convertSchema(manager().getResourceModels());
   }

   /**
    * The first use costs a retrieveContent round trip. Threads that race here may each look the
    * manager up and return the stub they made; the last write is the one kept.
    */
   private DataProviderManager manager() {
      DataProviderManager manager = _manager;
      if (manager == null) {
         ServiceInstance si = VlsiClientUtil.createStub(_vlsiClient, ServiceInstance.class,
               new ManagedObjectReference("ServiceInstance", "ServiceInstance"));
         manager = VlsiClientUtil.createStub(_vlsiClient, DataProviderManager.class,
               si.retrieveContent().getDataProviderManager());
         _manager = manager;
      }
      return manager;
   }

   @Override
   public String toString() {
      return "VimDataProvider(" + _vlsiClient.getBinding().getEndpointUri() + ")";
   }
}

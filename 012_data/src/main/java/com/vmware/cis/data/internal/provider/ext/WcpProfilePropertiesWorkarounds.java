package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import org.apache.commons.lang.Validate;

/**
 * Place of the workarounds for the WCP provider of servers before 8.0,
 * bound to the server instance. The repository does not tell which profile
 * properties differ on those servers, so no query or result is changed: the
 * provider is passed through as it is.
 */
public final class WcpProfilePropertiesWorkarounds implements DataProvider {

   private final DataProvider _provider;
   private final String _serviceInstanceUuid;

   public WcpProfilePropertiesWorkarounds(DataProvider provider, String serviceInstanceUuid) {
      Validate.notNull(provider);
      _provider = provider;
      _serviceInstanceUuid = serviceInstanceUuid;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return _provider.executeQuery(query);
   }

   @Override
   public QuerySchema getSchema() {
      return _provider.getSchema();
   }

   @Override
   public String toString() {
      return _provider + "@" + _serviceInstanceUuid;
   }
}

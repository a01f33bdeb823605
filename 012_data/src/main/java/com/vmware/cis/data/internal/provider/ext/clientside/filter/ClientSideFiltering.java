package com.vmware.cis.data.internal.provider.ext.clientside.filter;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.ext.ComputedPropertyQuery;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Makes properties that a provider returns, but cannot filter or sort on,
 * filterable and sortable: queries that filter or sort on them get every
 * candidate from the provider and are filtered, sorted, counted and paged in
 * memory. The schema describes the properties as given.
 */
public final class ClientSideFiltering implements DataProvider {

   private final DataProvider _provider;
   private final Map<String, PropertyInfo> _properties;

   public ClientSideFiltering(DataProvider provider, Map<String, PropertyInfo> properties) {
      Validate.notNull(provider);
      Validate.notNull(properties);
      _provider = provider;
      _properties = properties;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return ComputedPropertyQuery.execute(_provider, query, _properties::containsKey,
            new ComputedPropertyQuery.Computation() {
               @Override
               public Collection<String> getSourceProperties(String property) {
                  return Collections.singletonList(property);
               }

               @Override
               public Map<String, List<Object>> compute(Collection<String> properties,
                     ResultSet base) {
                  Map<String, List<Object>> values = new HashMap<>();
                  for (String property : properties) {
                     values.put(property, ResultSetUtil.getPropertyValues(base, property));
                  }
                  return values;
               }
            });
   }

   @Override
   public QuerySchema getSchema() {
      return SchemaUtil.merge(QuerySchema.forProperties(_properties), _provider.getSchema());
   }

   @Override
   public String toString() {
      return _provider.toString();
   }
}

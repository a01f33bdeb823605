package com.vmware.cis.data.internal.provider.ext.search;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.merge.ChildModelQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * A search model: a model whose resources are those of several child models
 * and whose properties ("Search/name") are read on each child under the
 * same simple name ("VirtualMachine/name"). A query on it becomes one query
 * per child; their results are united, sorted, counted and paged.
 */
public final class SearchModelDescriptor {

   private final String _searchModel;
   private final List<String> _childModels;
   private final List<String> _properties;

   /**
    * @param searchModel the name of the search model
    * @param childModels the models searched, in result order
    * @param properties the simple names of the search model's properties
    */
   public SearchModelDescriptor(String searchModel, Collection<String> childModels,
         Collection<String> properties) {
      Validate.notEmpty(searchModel);
      Validate.notEmpty(childModels);
      Validate.notNull(properties);
      _searchModel = searchModel;
      _childModels = new ArrayList<>(childModels);
      _properties = new ArrayList<>(properties);
   }

   public String getSearchModel() {
      return _searchModel;
   }

   /**
    * @return the schema plus the search model; each property described as by
    *         the first child that has it (properties no child has are left out)
    */
   public QuerySchema addModel(QuerySchema schema) {
      Map<String, PropertyInfo> properties = new LinkedHashMap<>();
      for (String property : _properties) {
         for (String child : _childModels) {
            ModelInfo info = schema.getModels().get(child);
            if (info != null && info.getProperties().containsKey(property)) {
               properties.put(property, info.getProperties().get(property));
               break;
            }
         }
      }
      Map<String, ModelInfo> models = new LinkedHashMap<>(schema.getModels());
      models.put(_searchModel, new ModelInfo(properties));
      return QuerySchema.forModels(models);
   }

   public boolean isSearchQuery(Query query) {
      return query.getResourceModels().contains(_searchModel);
   }

   /**
    * @return one query per child model
    * @throws UnsupportedOperationException when the search model is not the
    *         only model of the query
    */
   public List<Query> toChildQueries(Query query) {
      if (query.getResourceModels().size() != 1) {
         throw new UnsupportedOperationException(
               "The search model must be the only model of a query: " + _searchModel);
      }
      List<Query> queries = new ArrayList<>(_childModels.size());
      for (String child : _childModels) {
         queries.add(ChildModelQueries.toChildQuery(query, _searchModel, child));
      }
      return queries;
   }

   /**
    * @param childResults the results of the queries of {@link #toChildQueries}
    */
   public ResultSet toAggregatedResult(List<ResultSet> childResults, List<Query> childQueries,
         Query query) {
      Validate.isTrue(childResults.size() == childQueries.size());
      return ChildModelQueries.mergeChildResults(query, childResults);
   }
}

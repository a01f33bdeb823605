/*
 * Wraps the VMOMI query, result and schema conversion for the Data Provider API behind one object.
 * The two static factories differ only in the aggregated-model lookup they hand to the query
 * converter. That is either the default aggregated models or an empty lookup. Queries go out
 * through convertQueries, and the VMOMI results come back through convertResultSets together with
 * the same specs and the original queries. Schemas are built locally, with every listed property
 * registered as non-filterable.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiPropertyValueConverter;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelLookup;
import com.vmware.cis.data.internal.provider.ext.aggregated.DefaultAggregatedModels;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vim.dp.ResourceModelInfo;
import com.vmware.vim.binding.vim.dp.ResultSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VMOMI facade for Data Provider API
 *
 * Translates the Data Provider types to the coresponding VMOMI types.
 */
public final class ProviderConverter {

   private static final Logger _logger = LoggerFactory.getLogger(ProviderConverter.class);

   private final static AggregatedModelLookup AGGREGATED_MODEL_LOOKUP = DefaultAggregatedModels.getModelLookup();
   /**
    * Lookup that reports no aggregated models and no children, so queries built with it never use
    * aggregated-model handling.
    */
   private final static AggregatedModelLookup NO_AGGREGATED_MODEL_LOOKUP = new AggregatedModelLookup() {
      public Set<String> getChildrenOfAggregatedModel(String resourceModel) {
         return Collections.emptySet();
      }

      public Set<String> getAllAggregatedModels() {
         return Collections.emptySet();
      }
   };

   private final VimDataProviderQueryConverter _queryConverter;
   private final VimDataProviderResultSetConverter _resultConverter;

   /**
    * The converter's queries see no aggregated models, because NO_AGGREGATED_MODEL_LOOKUP returns
    * empty sets.
    */
   public static ProviderConverter createConverter(VmomiPropertyValueConverter propertyValueConverter,
                                                   String serverGuid) {
      return new ProviderConverter(propertyValueConverter, serverGuid, NO_AGGREGATED_MODEL_LOOKUP);
   }

   /**
    * The converter's queries resolve aggregated models through
    * DefaultAggregatedModels.getModelLookup(), read once when the class loads.
    */
   public static ProviderConverter createConverterWithAggregatedModels(
         VmomiPropertyValueConverter propertyValueConverter, String serverGuid) {
      return new ProviderConverter(propertyValueConverter, serverGuid, AGGREGATED_MODEL_LOOKUP);
   }

   private ProviderConverter(VmomiPropertyValueConverter propertyValueConverter,
                             String serverGuid,
                             AggregatedModelLookup aggregatedModelLookup) {
      // Checked only when JVM assertions are enabled; the serverGuid goes only to the result
      // converter and is not checked here.
      assert (propertyValueConverter != null);
      _queryConverter = new VimDataProviderQueryConverter(propertyValueConverter, aggregatedModelLookup);
      _resultConverter = new VimDataProviderResultSetConverter(propertyValueConverter, serverGuid);
   }

   QuerySpec[] convertQueries(final Collection<Query> batch) {
      return _queryConverter.convertQueries(batch);
   }

   /**
    * The three inputs are passed through unchanged, and how vmomiResults, vmomiQueries and queries
    * line up is left to the result converter.
    */
   List<com.vmware.cis.data.api.ResultSet> convertResultSets(ResultSet[] vmomiResults, QuerySpec[] vmomiQueries,
         List<Query> queries) {
      return _resultConverter.convertResultSets(vmomiResults, vmomiQueries, queries);
   }

   public QuerySchema convertSchema(ResourceModelInfo[] vmomiModels) {
      // A null or empty array fails here, before any model is read.
      Validate.notEmpty(vmomiModels);

      // Models are keyed by name, so if two entries share a name, the later one replaces the
      // earlier.
      final Map<String, QuerySchema.ModelInfo> models = new HashMap<String, QuerySchema.ModelInfo>(vmomiModels.length);
      for (final ResourceModelInfo vmomiModel : vmomiModels) {
         models.put(vmomiModel.getName(), convertModel(vmomiModel));
      }
      return QuerySchema.forModels(models);
   }

   /**
    * No VMOMI property type or filter flag is read; only the property names are used.
    */
   private static QuerySchema.ModelInfo convertModel(ResourceModelInfo vmomiModel) {
      final Map<String, QuerySchema.PropertyInfo> properties =
            new HashMap<String, QuerySchema.PropertyInfo>(vmomiModel.getProperties().length);
      for (final String propertyName : vmomiModel.getProperties()) {
         String modelName = vmomiModel.getName();
         // If creating a PropertyInfo throws, the error is logged with model and property name and
         // that property is left out, while the rest of the model is still built.
         try {
            properties.put(propertyName, QuerySchema.PropertyInfo.forNonFilterableProperty());
         } catch (Exception e) {
            String msg = String.format("There is an error in the registration of %s/%s.", modelName, propertyName);
            _logger.error(msg, e);
         }

      }
      return new QuerySchema.ModelInfo(properties);
   }

}

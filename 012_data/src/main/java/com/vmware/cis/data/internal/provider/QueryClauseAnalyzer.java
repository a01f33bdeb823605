package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Checks the clauses of a query against the provider schemas and finds the
 * provider that can answer the whole query on its own.
 *
 * <p>Rules: every model of the FROM clause must be known; every selected,
 * filtered or sorted property must be qualified with a model of the FROM
 * clause (the special properties such as "@modelKey" may stay unqualified)
 * and be known; a filtered property must be filterable. A violation is an
 * {@link IllegalArgumentException}.
 */
public final class QueryClauseAnalyzer {

   private final ProviderBySchemaLookup _lookup;

   public QueryClauseAnalyzer(ProviderBySchemaLookup lookup) {
      Validate.notNull(lookup);
      _lookup = lookup;
   }

   /**
    * @return the provider that serves every property of the query and is the
    *         first provider (the one listing the resources) of every model
    *         of the query, or null when the query needs several providers
    * @throws IllegalArgumentException when the query breaks a rule above
    */
   public DataProvider getQueryProvider(Query query) {
      Validate.notNull(query);
      Set<DataProvider> candidates = null;
      for (String model : query.getResourceModels()) {
         List<DataProvider> providers = _lookup.getProvidersForModel(model);
         if (providers.isEmpty()) {
            throw new IllegalArgumentException("Unknown resource model: " + model);
         }
         // The first provider of a model lists its resources; the others only add properties.
         candidates = retain(candidates, providers.subList(0, 1));
      }
      for (String property : getReferencedProperties(query)) {
         QualifiedProperty qualified = toQualified(query, property);
         if (qualified == null || PropertyUtil.isSpecialProperty(property)) {
            continue;
         }
         List<DataProvider> providers = _lookup.getProvidersForProperty(
               qualified.getResourceModel(), qualified.getSimpleProperty());
         if (providers.isEmpty()) {
            throw new IllegalArgumentException("Unknown property: " + property);
         }
         candidates = retain(candidates, providers);
      }
      if (query.getFilter() != null) {
         for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
            checkFilterable(query, predicate.getProperty());
         }
      }
      return candidates == null || candidates.isEmpty() ? null : candidates.iterator().next();
   }

   /**
    * @return the provider that serves the property of a resource of the model:
    *         for a special property the first provider of the model
    */
   public DataProvider getProviderForProperty(String resourceModel, String property) {
      if (PropertyUtil.isSpecialProperty(property)) {
         return getPrimaryProvider(resourceModel);
      }
      QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
      List<DataProvider> providers = _lookup.getProvidersForProperty(
            qualified.getResourceModel(), qualified.getSimpleProperty());
      if (providers.isEmpty()) {
         throw new IllegalArgumentException("Unknown property: " + property);
      }
      List<DataProvider> ofModel = _lookup.getProvidersForModel(resourceModel);
      for (DataProvider provider : providers) {
         if (ofModel.contains(provider)) {
            return provider;
         }
      }
      return providers.get(0);
   }

   /**
    * @return the first provider of the model, which lists its resources
    */
   public DataProvider getPrimaryProvider(String resourceModel) {
      List<DataProvider> providers = _lookup.getProvidersForModel(resourceModel);
      if (providers.isEmpty()) {
         throw new IllegalArgumentException("Unknown resource model: " + resourceModel);
      }
      return providers.get(0);
   }

   /**
    * @return the selected, filtered and sorted properties, each once
    */
   public static Set<String> getReferencedProperties(Query query) {
      Set<String> properties = new LinkedHashSet<>(query.getProperties());
      if (query.getFilter() != null) {
         for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
            properties.add(predicate.getProperty());
         }
      }
      for (SortCriterion criterion : query.getSortCriteria()) {
         properties.add(criterion.getProperty());
      }
      return properties;
   }

   private static QualifiedProperty toQualified(Query query, String property) {
      if (!QualifiedProperty.isSyntacticallyQualified(property)) {
         if (PropertyUtil.isSpecialProperty(property)) {
            return null;
         }
         throw new IllegalArgumentException(
               "Property is not qualified with a resource model: " + property);
      }
      QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
      if (!query.getResourceModels().contains(qualified.getResourceModel())) {
         throw new IllegalArgumentException("Property " + property
               + " is not of a resource model of the query " + query.getResourceModels());
      }
      return qualified;
   }

   private void checkFilterable(Query query, String property) {
      if (PropertyUtil.isSpecialProperty(property)) {
         return;
      }
      QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
      PropertyInfo info = _lookup.getPropertyInfo(qualified.getResourceModel(),
            qualified.getSimpleProperty());
      if (info != null && !info.getFilterable()) {
         throw new IllegalArgumentException("Property is not filterable: " + property);
      }
   }

   private static Set<DataProvider> retain(Set<DataProvider> candidates,
         List<DataProvider> providers) {
      if (candidates == null) {
         return new LinkedHashSet<>(providers);
      }
      candidates.retainAll(new ArrayList<>(providers));
      return candidates;
   }
}

/*
 * Turns predicates on a key-value "customFields" property into queries against the custom fields
 * data provider and returns the keys of matching entities. fetchKeys first requires that provider
 * in the context, then validates every predicate, then runs one query per predicate. Each query
 * selects CustomFieldAssociation/entity where both the association's name and its value match the
 * predicate's key and value. The per-predicate entity collections are intersected for AND and
 * unioned otherwise. The only shared state is the immutable list of qualified property names built
 * once at class load.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.SetsUtil;
import com.vmware.vim.binding.vim.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters by custom fields (i.e. properties of type {@link KeyValue} with property spec name
 * {@code customFields}).
 */
public final class CustomFieldsFilteringProvider implements BackCompatFilteringProvider {
   private final static Logger _logger =
         LoggerFactory.getLogger(CustomFieldsFilteringProvider.class);

   // models from which to fetch resources that have customFields property
   private final static Collection<String> MODELS =
         Arrays.asList(
               "VimSearch",
               "ClusterComputeResource",
               "Datacenter",
               "Datastore",
               "DistributedVirtualPortgroup",
               "DistributedVirtualSwitch",
               "Folder",
               "HostSystem",
               "NonSystemFolder",
               "NonRootResourcePool",
               "Network",
               "OpaqueNetwork",
               "ResourcePool",
               "StoragePod",
               "VirtualApp",
               "VmwareDistributedVirtualSwitch",
               "VirtualMachine");

   private final static String CUSTOM_FIELDS_PROPERTY = "customFields";
   private final static Collection<String> PROPERTIES;

   static {
      // Builds one qualified name per model, for example "VirtualMachine/customFields", giving 17
      // names in MODELS order.
      Collection<String> properties = new ArrayList<String>(MODELS.size());
      for (String model : MODELS) {
         properties.add(model + "/" + CUSTOM_FIELDS_PROPERTY);
      }
      // Wrapped as unmodifiable because the same static collection is handed to every caller of
      // getProperties, and mutation attempts throw instead of changing it.
      PROPERTIES = Collections.unmodifiableCollection(properties);
   }

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   /**
    * @return PropertyInfo for a key-value property that is filterable
    */
   @Override
   public QuerySchema.PropertyInfo getPropertyInfo() {
      return QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.KEY_VALUE);
   }

   @Override
   public Set<Object> fetchKeys(Collection<PropertyPredicate> predicates,
         LogicalOperator logicalOperator,
         BackCompatProvidersContext dataProviders) {
      assert predicates != null;
      assert dataProviders != null;
      assert logicalOperator != null;

      // This check runs before validation, so a missing provider fails with IllegalStateException
      // even when the predicates are also invalid.
      if (dataProviders.getCustomFieldsDataProvider() == null) {
         throw new IllegalStateException(String.format("Unable to filter by '%s' property, because "
               + "there is no Custom Fields Data Provider provided.", CUSTOM_FIELDS_PROPERTY));
      }

      // All predicates are validated before any query runs, so a bad predicate later in the
      // collection fails before earlier predicates reach the data provider; the KeyValue cast
      // below relies on this check.
      validatePredicates(predicates);

      long startTime = System.currentTimeMillis();

      // query custom fields data provider
      Collection<Collection<Object>> results = new ArrayList<Collection<Object>>(predicates.size());
      // One query per predicate, with each result collection added in predicate order.
      for (PropertyPredicate predicate : predicates) {

         PropertyPredicate.ComparisonOperator operator = predicate.getOperator();
         KeyValue comparableValue = (KeyValue)predicate.getComparableValue();

         Query query = createCustomFieldAssociationQuery(operator, comparableValue,
               predicate.isIgnoreCase());

         ResultSet resultSet = dataProviders.getCustomFieldsDataProvider().executeQuery(query);
         Collection<Object> entities = ResultSetUtil.getPropertyValues(resultSet,
               "CustomFieldAssociation/entity");
         results.add(entities);
      }

      Set<Object> result = null;
      // Any operator other than AND takes the union branch. Example: predicate A matches {vm-1,
      // vm-2} and B matches {vm-2}; AND yields {vm-2}, OR yields {vm-1, vm-2}.
      if (LogicalOperator.AND.equals(logicalOperator)) {
         result = SetsUtil.intersect(results);
      } else {
         result = SetsUtil.union(results);
      }

      _logger.debug("Filter by '{}' back-compat executed in {} ms.",
            CUSTOM_FIELDS_PROPERTY, System.currentTimeMillis() - startTime);

      return result;
   }

   /**
    * Throws on the first failing predicate. The property check uses endsWith, so any name ending
    * in "customFields" passes, not only the qualified names in PROPERTIES.
    */
   private static void validatePredicates(Collection<PropertyPredicate> predicates) {
      for (PropertyPredicate predicate : predicates) {
         assert predicate != null;

         // check what is the property for which this provider is registered with
         if (!predicate.getProperty().endsWith(CUSTOM_FIELDS_PROPERTY)) {
            throw new UnsupportedOperationException(String.format("Invalid property '%s' for "
                  + "provider %s.", predicate.getProperty(), CustomFieldsFilteringProvider.class
                  .getName()));
         }

         // only EQUAL and LIKE operators are supported
         if (!predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL) &&
               !predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.LIKE)) {
            throw new UnsupportedOperationException(String.format("Cannot filter property %s with "
                  + "operator %s", CUSTOM_FIELDS_PROPERTY, predicate.getOperator()));
         }

         // only the ANY array operator is supported
         if (!PropertyPredicate.ArrayOperator.ANY.equals(predicate.getArrayOperator())) {
            throw new UnsupportedOperationException(String.format("Cannot filter property %s with "
                  + "array operator %s",
                  CUSTOM_FIELDS_PROPERTY, predicate.getArrayOperator()));
         }

         // expect Key-Value
         if (!(predicate.getComparableValue() instanceof KeyValue)) {
            throw new IllegalArgumentException(String.format("Expected property %s to be of type "
                  + "%s, but it was ot type %s.",
                  CUSTOM_FIELDS_PROPERTY,
                  KeyValue.class.getName(),
                  predicate.getComparableValue().getClass().getName()));
         }
      }
   }

   /**
    * Selects only the entity column; fetchKeys reads values back under the same
    * "CustomFieldAssociation/entity" name, so the two strings must stay in step.
    */
   private static Query createCustomFieldAssociationQuery(
         PropertyPredicate.ComparisonOperator operator,
         KeyValue comparableValue,
         boolean isIgnoreCase) {

      assert operator != null;
      assert comparableValue != null;

      return Query.Builder
            .select("CustomFieldAssociation/entity")
            .from("CustomFieldAssociation")
            .where(createCustomFieldAssociationFilter(operator, comparableValue, isIgnoreCase))
            .build();
   }

   /**
    * The predicate's operator and ignore-case flag apply to both name and value. Example: key
    * "owner", value "ops" with EQUAL becomes name EQUAL "owner" AND value EQUAL "ops"; with LIKE,
    * both strings are used as patterns.
    */
   private static Filter createCustomFieldAssociationFilter(
         PropertyPredicate.ComparisonOperator operator,
         KeyValue comparableValue,
         boolean isIgnoreCase) {

      assert operator != null;
      assert comparableValue != null;

      String name = comparableValue.key;
      String value = comparableValue.value;

      PropertyPredicate namePredicate =
            new PropertyPredicate("CustomFieldAssociation/name",
                  operator, name, isIgnoreCase);

      PropertyPredicate valuePredicate =
            new PropertyPredicate("CustomFieldAssociation/value",
                  operator, value, isIgnoreCase);

      // both the name and the value of the custom field must match
      return new Filter(Arrays.asList(namePredicate, valuePredicate), LogicalOperator.AND);
   }
}

/*
 * Turns filters on Model/customFields into filters on @modelKey that a base provider can run.
 * toBackCompatPredicates validates and translates each predicate in turn. Positive forms (EQUAL or
 * LIKE with ANY) query the custom fields DataProvider for matching associations and become
 * @modelKey IN the found entities. Negative forms (NOT_EQUAL or NOT_LIKE with ALL) are first
 * inverted to their positive form and become @modelKey NOT IN. Empty lookups collapse to the
 * shared match-none or match-all predicates, which later stages can skip or drop. The only fields
 * are static and final, so nothing is kept between calls.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates predicates on Custom Fields into predicates on Base Property Provider models. The
 * translation is done as follows: 1. Query custom fields for
 * CustomFieldAssociation/Name='something' and CustomFieldAssociation/Value='somethingElse' 2. Then
 * the found entities will be used as argument in a predicate like '@modelKey IN
 * (entities_from_custom_fields)'
 * <p>
 * This class is thread safe!
 *
 */
public final class CustomFieldsFilteringProvider implements BackCompatFilteringProvider {

   private static final Logger _logger = LoggerFactory.getLogger(CustomFieldsFilteringProvider.class);

   /**
    * Models whose custom fields can be filtered; each one yields one served property name.
    */
   private static final Collection<String> MODELS = Arrays.asList("ClusterComputeResource",
           "Datacenter",
           "Datastore",
           "DistributedVirtualPortgroup",
           "DistributedVirtualSwitch",
           "Folder",
           "HostSystem",
           "Network",
           "OpaqueNetwork",
           "ResourcePool",
           "StoragePod",
           "VirtualApp",
           "VmwareDistributedVirtualSwitch",
           "VirtualMachine");

   private static final String CUSTOM_FIELDS_PROPERTY = "customFields";

   private static final Collection<String> PROPERTIES;

   static {
      // Builds the 14 qualified names; e.g. Datastore becomes Datastore/customFields.
      Collection<String> properties = new ArrayList<>(MODELS.size());
      for (String model : MODELS) {
         properties.add(model + "/" + CUSTOM_FIELDS_PROPERTY);
      }
      // Wrapped as unmodifiable because getProperties hands this shared static collection to every
      // caller.
      PROPERTIES = Collections.unmodifiableCollection(properties);
   }

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   @Override
   public QuerySchema.PropertyInfo getPropertyInfo() {
      // Declared as a filterable KEY_VALUE property, which matches the KeyValue comparable value
      // that validatePredicate requires.
      return QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.KEY_VALUE);
   }

   @Override
   public Collection<PropertyPredicate> toBackCompatPredicates(Collection<PropertyPredicate> predicates,
                                                               BackCompatProvidersContext dataProviders) {
      assert predicates != null;
      assert dataProviders != null;

      DataProvider customFieldsDataProvider = dataProviders.getCustomFieldsDataProvider();

      // Without a custom fields provider no predicate can be translated, so the whole call fails
      // instead of dropping the filter.
      if (customFieldsDataProvider == null) {
         throw new IllegalStateException(String.format("Unable to filter by '%s' property, " + "because there is no Custom Fields Data Provider provided.",
                                                       CUSTOM_FIELDS_PROPERTY));
      }

      Collection<PropertyPredicate> translatedPredicates = new ArrayList<>();
      // The output keeps the input order and size, one translated predicate per input, and each
      // translation runs its own query on the custom fields provider.
      for (PropertyPredicate predicate : predicates) {
         PropertyPredicate translatedPredicate = translatePredicate(predicate, customFieldsDataProvider);
         translatedPredicates.add(translatedPredicate);
      }
      _logger.trace("Predicates {} were translated to predicates {}", predicates, translatedPredicates);
      return translatedPredicates;
   }

   private PropertyPredicate translatePredicate(PropertyPredicate predicate,
                                                DataProvider customFieldsDataProvider) {
      assert predicate != null;
      assert customFieldsDataProvider != null;

      // Validation runs first so that the else branch below only ever sees NOT_EQUAL or NOT_LIKE
      // with ALL, and so that the KeyValue cast in fetchEntities holds.
      validatePredicate(predicate);

      // Handle filters like CustomFields='value'
      if (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL) || predicate.getOperator()
                                                                                                 .equals(
                                                                                                         PropertyPredicate.ComparisonOperator.LIKE)) {
         Collection<Object> entities = fetchEntities(predicate, customFieldsDataProvider);
         if (entities.isEmpty()) {  // return empty result
            return PREDICATE_MATCH_NONE;
         }  // else: filter by @modelKey IN the result
         // Entities may be keys of any model; FilteringBackCompatDataProvider later drops those
         // that are not of the queried model.
         return new PropertyPredicate("@modelKey", PropertyPredicate.ComparisonOperator.IN, entities);
      }
      // Handle filters like CustomField!='value'
      else {
         // Find the entities matching the positive form of the predicate and exclude them
         predicate = invertNegativePredicate(predicate);

         Collection<Object> entities = fetchEntities(predicate, customFieldsDataProvider);
         if (entities.isEmpty()) {
            // No entity matches the positive form, so every entity matches the negative one.
            return PREDICATE_MATCH_ALL;
         }  // else: filter by @modelKey NOT IN to exclude the result
         return new PropertyPredicate("@modelKey", PropertyPredicate.ComparisonOperator.NOT_IN, entities);
      }
   }

   private static PropertyPredicate invertNegativePredicate(PropertyPredicate predicate) {
      assert predicate != null;
      assert predicate.getOperator()
                      .equals(PropertyPredicate.ComparisonOperator.NOT_EQUAL) || predicate.getOperator()
                                                                                          .equals(
                                                                                                  PropertyPredicate.ComparisonOperator.NOT_LIKE);
      assert predicate.getArrayOperator().equals(PropertyPredicate.ArrayOperator.ALL);

      PropertyPredicate.ComparisonOperator invertedOperator;
      // NOT_EQUAL maps to EQUAL, and the only other case allowed by the assertions, NOT_LIKE, maps
      // to LIKE. The array operator flips from ALL to ANY because "every custom field differs from
      // v" is the negation of "some custom field equals v".
      invertedOperator = PropertyPredicate.ComparisonOperator.NOT_EQUAL.equals(predicate.getOperator()) ? PropertyPredicate.ComparisonOperator.EQUAL
                                                                                                        : PropertyPredicate.ComparisonOperator.LIKE;
      // Property, comparable value and ignore-case flag carry over unchanged, so only the polarity
      // changes.
      return new PropertyPredicate(predicate.getProperty(),
                                   PropertyPredicate.ArrayOperator.ANY,
                                   invertedOperator,
                                   predicate.getComparableValue(),
                                   predicate.isIgnoreCase());
   }

   private Collection<Object> fetchEntities(PropertyPredicate predicate,
                                            DataProvider customFieldsDataProvider) {
      assert predicate != null;
      assert customFieldsDataProvider != null;

      PropertyPredicate.ComparisonOperator operator = predicate.getOperator();
      // validatePredicate has already checked that this is a KeyValue; its key is matched against
      // the association name and its value against the association value.
      KeyValue comparableValue = (KeyValue) predicate.getComparableValue();

      // Predicate like "CustomFieldAssociation/name = 'some_name'" for given custom field
      PropertyPredicate namePredicate = new PropertyPredicate("CustomFieldAssociation/name",
                                                              operator,
                                                              comparableValue.getKey(),
                                                              predicate.isIgnoreCase());

      // Predicate like "CustomFieldAssociation/value = 'some_value'" for given custom field
      PropertyPredicate valuePredicate = new PropertyPredicate("CustomFieldAssociation/value",
                                                               operator,
                                                               comparableValue.getValue(),
                                                               predicate.isIgnoreCase());

      // Only the entity column of matching CustomFieldAssociation rows is selected. Both
      // predicates share the operator and ignore-case flag of the input predicate, so a LIKE
      // applies to the name and the value alike.
      Query query = Query.Builder.select("CustomFieldAssociation/entity")
                                 .from("CustomFieldAssociation")
                                 .where(namePredicate, valuePredicate)
                                 .build();

      ResultSet resultSet = customFieldsDataProvider.executeQuery(query);
      // These entity values become the comparable collection of the @modelKey IN or NOT IN
      // predicate built by the caller.
      Collection<Object> entities = ResultSetUtil.getPropertyValues(resultSet,
                                                                    "CustomFieldAssociation/entity");
      return entities;
   }

   private static void validatePredicate(PropertyPredicate predicate) {
      assert predicate != null;

      // This is only a suffix check, so any model prefix passes, e.g. HostSystem/customFields.
      if (!predicate.getProperty().endsWith(CUSTOM_FIELDS_PROPERTY)) {
         throw new UnsupportedOperationException(String.format(
                 "Invalid property '%s' for provider %s.",
                 predicate.getProperty(),
                 CustomFieldsFilteringProvider.class.getName()));
      }

      // Rejects operator pairs the translation cannot express, e.g. EQUAL with ALL or NOT_EQUAL
      // with ANY.
      if (!areComparisonAndArrayOperatorSupported(predicate.getOperator(),
                                                  predicate.getArrayOperator())) {
         throw new UnsupportedOperationException(String.format("Cannot filter property %s" + " with operator %s array operator %s",
                                                               CUSTOM_FIELDS_PROPERTY,
                                                               predicate.getOperator(),
                                                               predicate.getArrayOperator()));
      }

      // Required because fetchEntities splits the value into a name part and a value part.
      if (!(predicate.getComparableValue()instanceof KeyValue)) {
         throw new IllegalArgumentException(String.format("Expected property %s to be of type %s, but it was ot type %s.",
                                                          CUSTOM_FIELDS_PROPERTY,
                                                          KeyValue.class.getName(),
                                                          predicate.getComparableValue()
                                                                   .getClass()
                                                                   .getName()));
      }
   }

   private static boolean areComparisonAndArrayOperatorSupported(PropertyPredicate.ComparisonOperator operator,
                                                                 PropertyPredicate.ArrayOperator arrayOperator) {
      assert operator != null;

      // Positive operators need ANY and negative ones need ALL. Any other operator, such as IN,
      // returns false, and so does a null array operator, since equals on null is false.
      if (operator.equals(PropertyPredicate.ComparisonOperator.EQUAL) || operator.equals(
              PropertyPredicate.ComparisonOperator.LIKE)) {
         return PropertyPredicate.ArrayOperator.ANY.equals(arrayOperator);
      } else if (operator.equals(PropertyPredicate.ComparisonOperator.NOT_EQUAL) || operator.equals(
              PropertyPredicate.ComparisonOperator.NOT_LIKE)) {
         return PropertyPredicate.ArrayOperator.ALL.equals(arrayOperator);
      } else {
         return false;
      }
   }
}

/*
 * Turns filters on the VirtualMachine nameAndGuestIp property into filters on VM model keys.
 * toBackCompatPredicates first takes the vCenter data provider from the context. It then passes
 * each predicate to translatePedicate, which validates it and runs one query for VMs whose name or
 * guest IP address matches the same LIKE value. Each predicate is replaced by an @modelKey IN
 * predicate over the matched keys. getPropertyInfo advertises the property as a filterable string.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NameAndGuestIpFilteringProvider implements
      BackCompatFilteringProvider {
   private static final Logger _logger = LoggerFactory.getLogger(NameAndGuestIpFilteringProvider.class);

   private static final String VIRTUAL_MACHINE = "VirtualMachine";
   private static final String NAME_AND_GUEST_IP = "nameAndGuestIp";
   /**
    * The combined path "VirtualMachine/nameAndGuestIp" is the only property this provider serves.
    */
   private static final String VM_NAME_AND_GUEST_IP =
         VIRTUAL_MACHINE + "/" + NAME_AND_GUEST_IP;
   /**
    * The name property and the guest IP property below are the two real properties each incoming
    * pattern is run against.
    */
   private static final String VM_NAME = "VirtualMachine/name";
   private static final String VM_GUEST_IP = "VirtualMachine/guest/ipAddress";

   /**
    * Arrays.asList gives a fixed-size list that every getProperties call returns, so callers can't
    * add or remove entries.
    */
   private static final Collection<String> PROPERTY =
         Arrays.asList(VM_NAME_AND_GUEST_IP);

   @Override
   public Collection<String> getProperties() {
      return PROPERTY;
   }

   @Override
   public Collection<PropertyPredicate> toBackCompatPredicates(
         Collection<PropertyPredicate> predicates,
         BackCompatProvidersContext dataProviders) {
      assert predicates != null;
      assert dataProviders != null;

      DataProvider dataProvider = dataProviders.getVimDataProvider();
      // A missing provider fails the whole call with IllegalStateException before any predicate is
      // validated or queried.
      if (dataProvider == null) {
         throw new IllegalStateException(String.format("Unable to filter by " +
               "'%s' property, because there is no vCenter Data Provider " +
               "provided.", NAME_AND_GUEST_IP));
      }
      // The output keeps the input's order and size, with one translated predicate for each input
      // predicate.
      Collection<PropertyPredicate> translatedPredicates =
            new ArrayList<PropertyPredicate>(predicates.size());
      // Each predicate costs its own executeQuery call, so n predicates lead to n queries against
      // the vCenter provider.
      for (PropertyPredicate predicate : predicates) {
         PropertyPredicate translatedPredicate =
               translatePedicate(predicate, dataProvider);
         translatedPredicates.add(translatedPredicate);
      }
      _logger.trace("Predicates {} were translated to predicates {}",
            predicates, translatedPredicates);
      return translatedPredicates;
   }

   private PropertyPredicate translatePedicate(PropertyPredicate predicate,
         DataProvider dataProvider) {
      assert predicate != null;
      assert dataProvider != null;

      // Validation throws before the query is built, so an unsupported predicate never reaches the
      // data provider.
      validatePredicate(predicate);
      
      // generate query
      Query query = Query.Builder.select("@modelKey")
                    .from(VIRTUAL_MACHINE)
                    .where(new Filter(Arrays.asList(
                           // vm-name
                           new PropertyPredicate(VM_NAME,
                           predicate.getOperator(),
                           predicate.getComparableValue(),
                           predicate.isIgnoreCase()),
                           // guest-ip
                           new PropertyPredicate(VM_GUEST_IP,
                           predicate.getOperator(),
                           predicate.getComparableValue(),
                           predicate.isIgnoreCase())),
                           LogicalOperator.OR))
                    .build();
      // The query selects only @modelKey and ORs the name and guest IP predicates, which share the
      // caller's operator, value and ignoreCase flag. A VM matching either property is therefore
      // returned once. For example, LIKE 'web%' on two VMs named web-1 and web-2 gives keys
      // [web-1's key, web-2's key].
      ResultSet resultSet = dataProvider.executeQuery(query);
      Collection<Object> keys = ResultSetUtil.getKeys(resultSet);
      // With no match, the interface constant PREDICATE_MATCH_NONE is returned rather than an IN
      // predicate over an empty collection.
      if (keys.isEmpty()) {
         return PREDICATE_MATCH_NONE;
      }

      // create predicate eg. '@modelKey IN (key1, key2 ...)'
      return new PropertyPredicate("@modelKey",
            PropertyPredicate.ComparisonOperator.IN, keys);
   }

   /**
    * The checks run in order and the first failure throws, so a predicate with both a wrong
    * operator and a non-string value reports only the operator.
    */
   private static void validatePredicate(PropertyPredicate predicate) {
      assert predicate != null;

      String property = predicate.getProperty();
      // The check uses endsWith, so any property path that ends in "VirtualMachine/nameAndGuestIp"
      // passes.
      if (!property.endsWith(VM_NAME_AND_GUEST_IP)) {
         throw new UnsupportedOperationException(String.format("Invalid " +
               "property '%s' for provider %s.", property,
               NameAndGuestIpFilteringProvider.class.getName()));
      }
      // LIKE is the only comparison operator accepted, and the translated name and IP predicates
      // reuse it.
      if (!predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.LIKE)) {
         throw new UnsupportedOperationException(String.format("Cannot " +
               "filter property %s with operator %s",
               NAME_AND_GUEST_IP, predicate.getOperator()));
      }
      // The call is ANY.equals(...), so a null array operator is rejected here instead of throwing
      // a NullPointerException.
      if (!PropertyPredicate.ArrayOperator.ANY.equals(predicate.getArrayOperator())) {
         throw new UnsupportedOperationException(String.format("Cannot " +
               "filter property %s with array operator %s", NAME_AND_GUEST_IP,
               predicate.getArrayOperator()));
      }
      // A null comparable value also fails this instanceof check and raises
      // IllegalArgumentException.
      if (!(predicate.getComparableValue() instanceof String)) {
         throw new IllegalArgumentException(String.format("Property %s " +
               "should be of type %s.", NAME_AND_GUEST_IP,
               String.class.getName()));
      }
   }

   /**
    * Declared as a filterable STRING property.
    */
   @Override
   public QuerySchema.PropertyInfo getPropertyInfo() {
      return QuerySchema.PropertyInfo
            .forFilterableProperty(QuerySchema.PropertyType.STRING);
    }
}

/*
 * Rewrites filters on the tags property of 14 inventory models into filters on entity model keys.
 * toBackCompatPredicates checks that a tag-association provider exists, validates every predicate
 * and collects the distinct tag references. It then runs one query over tag associations for all
 * of those tags. The rows are grouped into entity keys per tag, and a DynamicID entity becomes a
 * ManagedObjectReference when its id contains a colon. Each predicate then becomes an IN or NOT_IN
 * on @modelKey, or one of the interface's match-all or match-none constants when its tag has no
 * entities.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates predicates on the <em>tags</em> property into predicates on the
 * model key of the entities associated with the requested tags.
 */
public final class TagsFilteringProvider implements
      BackCompatFilteringProvider {

   private static final Logger _logger =
         LoggerFactory.getLogger(TagsFilteringProvider.class);

   /**
    * The association model is queried through the tag-association provider, and the entity and tag
    * property paths below are built from its name.
    */
   private static final String MODEL_TAG_ASSOCIATION = 
        "inventoryservice:InventoryServiceTagAssociation";
   private static final String PROPERTY_TAG_ASSOCIATION_ENTITY = 
         MODEL_TAG_ASSOCIATION + "/" + "entity";
   private static final String PROPERTY_TAG_ASSOCIATION_TAG = 
         MODEL_TAG_ASSOCIATION + "/" + "tag";

   /**
    * Each of these 14 models gets its own "<model>/tags" property in PROPERTIES.
    */
   private static final Collection<String> MODELS = Arrays.asList(
         "ClusterComputeResource", 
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

   private static final String TAGS_PROPERTY = "tags";

    private static final Collection<String> PROPERTIES;

    static {
        // The loop builds entries such as "Folder/tags", and the unmodifiable wrapper stops
        // callers from changing the shared collection.
        Collection<String> properties = new ArrayList<String>(MODELS.size());
        for (String model : MODELS) {
            properties.add(model + "/" + TAGS_PROPERTY);
        }
        PROPERTIES = Collections.unmodifiableCollection(properties);
    }

    @Override
    public Collection<String> getProperties() {
        return PROPERTIES;
    }

    @Override
    public QuerySchema.PropertyInfo getPropertyInfo() {
        // Tags are advertised as a filterable ID-typed property, matching the
        // ManagedObjectReference values that validation requires.
        return QuerySchema.PropertyInfo
                .forFilterableProperty(QuerySchema.PropertyType.ID);
    }

    @Override
    public Collection<PropertyPredicate> toBackCompatPredicates(
            Collection<PropertyPredicate> predicates,
            BackCompatProvidersContext dataProviders) {
      assert predicates != null;
      assert dataProviders != null;

      DataProvider tagAssociationDataProvider =
            dataProviders.getTagAssociationDataProvider();
      // A missing provider raises IllegalStateException before any predicate is validated.
      if (tagAssociationDataProvider == null) {
         throw new IllegalStateException(String.format("Unable to filter by " +
               "'%s' property, because there is no Tag Associations Data " +
               "Provider provided.", TAGS_PROPERTY));
      }

      // Every predicate is validated before the query runs, so one bad predicate rejects the whole
      // batch and no query is issued.
      validatePredicates(predicates);

      // The LinkedHashSet removes duplicates, so two predicates on the same tag add a single IN
      // entry.
      Collection<Object> tags = collectTags(predicates);
      Query query = Query.Builder
            .select(PROPERTY_TAG_ASSOCIATION_ENTITY, PROPERTY_TAG_ASSOCIATION_TAG)
            .from(MODEL_TAG_ASSOCIATION)
            .where(PROPERTY_TAG_ASSOCIATION_TAG, PropertyPredicate.ComparisonOperator.IN, tags)
            .build();
      // A single query serves all predicates, however many there are.
      ResultSet resultSet = tagAssociationDataProvider.executeQuery(query);
      Map<Object, Collection<Object>> entitiesByTag = toEntitiesByTag(resultSet);

      Collection<PropertyPredicate> translatedPredicates = new ArrayList<PropertyPredicate>();
      for (PropertyPredicate predicate : predicates) {
         Object tagId = predicate.getComparableValue();
         // The lookup relies on equals between the predicate's ManagedObjectReference and the tag
         // values returned in rows. A tag with no association rows gives null.
         Collection<Object> entities = entitiesByTag.get(tagId);
         PropertyPredicate translatedPredicate = translatePredicate(predicate, entities);
         translatedPredicates.add(translatedPredicate);
      }
      _logger.trace("Predicates {} were translated to predicates {}", predicates, translatedPredicates);
      return translatedPredicates;
   }

   /**
    * The result depends on the operator and on whether the tag has any entities: each of the four
    * combinations is handled below.
    */
   private static PropertyPredicate translatePredicate(
         PropertyPredicate predicate, Collection<Object> entities) {
      assert predicate != null;
      // With no tagged entities, EQUAL can match nothing, while NOT_EQUAL (validated with ALL)
      // excludes nothing.
      if (entities == null || entities.isEmpty()) {
         if (predicate.getOperator() == PropertyPredicate.ComparisonOperator.EQUAL) {
            return PREDICATE_MATCH_NONE;
         }
         else {
            return PREDICATE_MATCH_ALL;
         }
      }

      // For example, EQUAL on tag t1 that is associated with [vm-1, host-2] becomes @modelKey IN
      // [vm-1, host-2].
      if (predicate.getOperator() == PropertyPredicate.ComparisonOperator.EQUAL) {
         return new PropertyPredicate(
               "@modelKey",
               PropertyPredicate.ComparisonOperator.IN,
               entities);
      }
      // NOT_EQUAL keeps every entity outside the tag's set.
      if (predicate.getOperator() == PropertyPredicate.ComparisonOperator.NOT_EQUAL) {
         return new PropertyPredicate(
               "@modelKey",
               PropertyPredicate.ComparisonOperator.NOT_IN,
               entities);
      }

      return PREDICATE_MATCH_ALL;
   }

   /**
    * Groups the association rows by tag value. Entity keys are normalised by toKey before being
    * added.
    */
   private static Map<Object, Collection<Object>> toEntitiesByTag(ResultSet resultSet) {
      Map<Object, Collection<Object>> entitiesByTags =
            new HashMap<Object, Collection<Object>>();
      List<ResourceItem> items = resultSet.getItems();
      for (ResourceItem item : items) {
         Object entity = toKey(item.get(PROPERTY_TAG_ASSOCIATION_ENTITY));
         Object tag = item.get(PROPERTY_TAG_ASSOCIATION_TAG);
         assert entity != null;
         assert tag != null;
         // A set is created the first time a tag is seen, and HashMap keys on the tag's equals and
         // hashCode.
         if (!entitiesByTags.containsKey(tag)) {
            Set<Object> entitiesSet = new LinkedHashSet<Object>();
            entitiesByTags.put(tag, entitiesSet);
         }
         // The LinkedHashSet drops a repeated entity for the same tag and keeps first-seen order.
         entitiesByTags.get(tag).add(entity);
      }
      return entitiesByTags;
   }

   /**
    * EQUAL must be paired with array operator ANY, NOT_EQUAL with ALL, and every value must be a
    * ManagedObjectReference.
    */
   private static void validatePredicates(Collection<PropertyPredicate> predicates) {
      for (PropertyPredicate predicate : predicates) {
         assert predicate != null;

         String property = predicate.getProperty();
         if (!property.endsWith(TAGS_PROPERTY)) {
            throw new UnsupportedOperationException(String.format("Invalid " +
                  "property '%s' for provider %s.", property,
                  TagsFilteringProvider.class.getName()));
         }
         // Operators other than EQUAL and NOT_EQUAL are rejected here, before the array-operator
         // checks.
         if (!predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL) &&
               !predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.NOT_EQUAL)) {
            throw new UnsupportedOperationException(String.format("Cannot " +
                  "filter property %s with operator %s", TAGS_PROPERTY,
                  predicate.getOperator()));
         }
         if (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL) &&
               !PropertyPredicate.ArrayOperator.ANY.equals(predicate.getArrayOperator())) {
            throw new UnsupportedOperationException(String.format("Cannot " +
                  "filter property %s with operator %s and array operator " +
                  "%s", TAGS_PROPERTY, predicate.getOperator(),
                  predicate.getArrayOperator()));
         }
         if (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.NOT_EQUAL) &&
               !PropertyPredicate.ArrayOperator.ALL.equals(predicate.getArrayOperator())) {
            throw new UnsupportedOperationException(String.format("Cannot " +
                  "filter property %s with operator %s and array operator " +
                  "%s", TAGS_PROPERTY, predicate.getOperator(),
                  predicate.getArrayOperator()));
         }
         // A wrong value type raises IllegalArgumentException, while a wrong operator or array
         // operator raises UnsupportedOperationException.
         if (!(predicate.getComparableValue() instanceof ManagedObjectReference)) {
            throw new IllegalArgumentException(String.format("Expected " +
                  "property %s to be of type %s, but it was of " +
                  "type %s.", TAGS_PROPERTY, ManagedObjectReference.class.getName(),
                  predicate.getComparableValue().getClass().getName()));
         }
      }
   }

   private static Collection<Object> collectTags(Collection<PropertyPredicate> predicates) {
      assert predicates != null;
      Collection<Object> tags = new LinkedHashSet<Object>();
      for (PropertyPredicate predicate : predicates) {
         tags.add(predicate.getComparableValue());
      }
      return tags;
   }

   /**
    * Only DynamicID values are converted; any other entity value is used as the key unchanged.
    */
   private static Object toKey(Object value) {
      assert value != null;
      if (value instanceof DynamicID) {
         return convertDynamicID((DynamicID) value);
      }
      return value;
   }

   private static Object convertDynamicID(DynamicID value) {
      assert value != null;

      // The id is split at its first colon. For example, id "x:y" with type T becomes new
      // ManagedObjectReference(T, "x", "y"), while an id without a colon is returned as a plain
      // String.
      int index = value.getId().indexOf(':');
      if (index == -1) {
         return value.getId();
      } else {
         return new ManagedObjectReference(value.getType(), value.getId()
               .substring(0, index), value.getId().substring(index + 1));
      }
   }
}

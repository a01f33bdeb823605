/*
 * Converts the two client query forms into a core Query wrapped in a QueryCommand bound to the
 * given QueryService and operation id. The two forms are the resource-model QuerySpec and the
 * retrieve Query. Both entry points collect an ordered set of resource models and a list of
 * predicates, then build the query in the same select, from, where, orderBy, limit, offset and
 * total-count sequence. Models come from type and id filters and from the model prefix of
 * qualified property names. Predicates come from id and property filters or from the retrieve
 * filter's criteria. The class holds no state beyond its logger, and rejected elements surface as
 * InvalidQuerySpecElementException carrying the element's name.
 */
package com.vmware.cis.data.service.converter;

import com.vmware.cis.data.ResourceModelTypes;
import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QueryCommand;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.service.exception.InvalidQuerySpecElementException;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the client's {@link ResourceModelTypes.QuerySpec} into a core query. The resource filter
 * is a type, id or property filter, or one composite of those: type filters name the resource
 * models, an id filter compares the model key, a composite intersects (AND) or unites (OR) its
 * parts; in a union with other filters a type filter adds every resource of its model, through a
 * "Model/@type" predicate. STARTS_WITH, ENDS_WITH and CONTAINS become LIKE patterns.
 */
public final class RequestConverter {
   /**
    * Used only to debug-log each built query together with its operation id.
    */
   private static final Logger _logger = LoggerFactory.getLogger(RequestConverter.class);

   /**
    * Only the static conversion methods are used; no instance is ever created.
    */
   private RequestConverter() {
   }

   /**
    * @throws InvalidQuerySpecElementException
    *            if an element of the specification cannot be expressed as a core query
    */
   public static QueryCommand toCoreQuery(QueryService queryService,
                                          ResourceModelTypes.QuerySpec querySpec, String opId) {
      ResourceModelTypes.ResourceFilter resourceFilter = querySpec.getResourceFilter();
      // A missing filter is rejected before anything else, even when qualified properties alone
      // could have named the models.
      if (resourceFilter == null) {
         throw new InvalidQuerySpecElementException("resource_filter", "A resource filter is required.");
      }
      // The LinkedHashSet keeps first-seen order and drops repeats, so a type filter for "VM" plus
      // an id filter whose type is "VM" query the single model "VM".
      Set<String> models = new LinkedHashSet<>();
      List<PropertyPredicate> predicates = new ArrayList<>();
      // AND stays the operator for a single simple filter; with only one predicate the choice
      // makes no difference.
      LogicalOperator operator = LogicalOperator.AND;
      // filterType throws on a null or unknown filter type, so every branch below sees a known
      // value.
      if (filterType(resourceFilter) == ResourceModelTypes.ResourceFilter.FilterType.Values.COMPOSITE) {
         ResourceModelTypes.CompositeFilter composite = resourceFilter.getCompositeFilter();
         if (composite == null || composite.getFilters() == null || composite.getOperator() == null) {
            throw new InvalidQuerySpecElementException("composite_filter",
                  "A composite filter needs an operator and filters.");
         }
         // UNION maps to OR, and every other known composite operator maps to AND (intersection).
         operator = composite.getOperator().getEnumValue()
               == ResourceModelTypes.CompositeFilter.CompositeOperator.Values.UNION
               ? LogicalOperator.OR : LogicalOperator.AND;
         // Each part must be a simple filter; a nested composite reaches the default branch of
         // addSimpleFilter and is rejected.
         for (ResourceModelTypes.ResourceFilter part : composite.getFilters()) {
            addSimpleFilter(part, models, predicates);
         }
         // Type filters add models but no predicates, so under OR their resources would be
         // filtered out by the other parts. Take the union of TYPE "VM" and a property filter
         // "Host/name" EQUAL "h1": models are {VM, Host}, the predicate list is [Host/name = h1],
         // and this loop appends "VM/" + PropertyUtil.TYPE EQUAL "VM" so every VM also matches.
         // With no predicates at all there is no where clause, so nothing needs adding.
         if (operator == LogicalOperator.OR && !predicates.isEmpty()) {
            for (ResourceModelTypes.ResourceFilter part : composite.getFilters()) {
               if (filterType(part) == ResourceModelTypes.ResourceFilter.FilterType.Values.TYPE) {
                  predicates.add(new PropertyPredicate(part.getResourceType() + "/" + PropertyUtil.TYPE,
                                                       ComparisonOperator.EQUAL, part.getResourceType()));
               }
            }
         }
      } else {
         addSimpleFilter(resourceFilter, models, predicates);
      }

      // A null property spec selects nothing. Qualified properties also add their models, so a
      // TYPE "VM" filter with the property "Host/name" queries both VM and Host.
      List<String> properties = querySpec.getPropertySpec() == null
            ? Collections.<String>emptyList() : querySpec.getPropertySpec();
      for (String property : properties) {
         addModelOf(property, models);
      }
      // Reached, for example, by a lone property filter on an unqualified name with no qualified
      // selected property.
      if (models.isEmpty()) {
         throw new InvalidQuerySpecElementException("resource_filter",
               "The query names no resource type.");
      }

      Query.Builder builder = Query.Builder.select(properties).from(models);
      // With only type filters there is no where clause, and every resource of the named models is
      // returned.
      if (!predicates.isEmpty()) {
         builder.where(new Filter(predicates, operator));
      }
      // orderBy is always called; it gets an empty list when no sort spec is given.
      builder.orderBy(toSortCriteria(querySpec.getSortCriteria()));
      // Limit and offset must fit 0 to Integer.MAX_VALUE, or toInt rejects them.
      if (querySpec.getLimit() != null) {
         builder.limit(toInt("limit", querySpec.getLimit()));
      }
      if (querySpec.getOffset() != null) {
         builder.offset(toInt("offset", querySpec.getOffset()));
      }
      // A null flag counts as false, so the total is computed only when explicitly requested.
      builder.withTotalCount(Boolean.TRUE.equals(querySpec.getComputeTotalItemCount()));
      Query query = builder.build();
      _logger.debug("Query of operation {}: {}", opId, query);
      // The command is only built here; running it against the query service is left to the
      // caller.
      return new QueryCommand(queryService, query, opId);
   }

   /**
    * Turns a retrieve query into a core query. Its properties are qualified ("Model/property"),
    * and their models are the models queried.
    *
    * @throws InvalidQuerySpecElementException
    *            if an element of the query cannot be expressed as a core query
    */
   public static QueryCommand toCoreQuery(QueryService queryService,
                                          com.vmware.cis.data.Query query, String opId) {
      // Models are gathered first from the selected qualified properties, then from the filter's
      // properties, in that order.
      List<String> properties = query.getProperties() == null
            ? Collections.<String>emptyList() : query.getProperties();
      Set<String> models = new LinkedHashSet<>();
      for (String property : properties) {
         addModelOf(property, models);
      }
      List<PropertyPredicate> predicates = new ArrayList<>();
      LogicalOperator operator = LogicalOperator.AND;
      // A null filter or null criteria list leaves the query without a where clause.
      if (query.getFilter() != null && query.getFilter().getCriteria() != null) {
         for (com.vmware.cis.data.PropertyPredicate predicate : query.getFilter().getCriteria()) {
            // addModelOf ignores a null property, so toPredicate is the one that rejects it.
            addModelOf(predicate.getProperty(), models);
            predicates.add(toPredicate(predicate));
         }
         // The operator is OR only when OR is stated explicitly; a missing or AND operator keeps
         // AND.
         if (query.getFilter().getOperator() != null && query.getFilter().getOperator().getEnumValue()
               == com.vmware.cis.data.LogicalOperator.Values.OR) {
            operator = LogicalOperator.OR;
         }
      }
      // Sort properties are not consulted for models, so sorting alone cannot name one.
      if (models.isEmpty()) {
         throw new InvalidQuerySpecElementException("properties",
               "The query names no qualified property, so no resource model.");
      }
      Query.Builder builder = Query.Builder.select(properties).from(models);
      if (!predicates.isEmpty()) {
         builder.where(new Filter(predicates, operator));
      }
      List<SortCriterion> sortCriteria = new ArrayList<>();
      if (query.getSortCriteria() != null) {
         for (com.vmware.cis.data.SortCriterion criterion : query.getSortCriteria()) {
            // A missing direction sorts ascending, as in toSortCriteria.
            boolean descending = criterion.getSortDirection() != null && criterion.getSortDirection()
                  .getEnumValue() == com.vmware.cis.data.SortCriterion.SortDirection.Values.DESCENDING;
            sortCriteria.add(new SortCriterion(criterion.getProperty(),
                  descending ? SortCriterion.SortDirection.DESCENDING : SortCriterion.SortDirection.ASCENDING, false));
         }
      }
      builder.orderBy(sortCriteria);
      if (query.getLimit() != null) {
         builder.limit(toInt("limit", query.getLimit()));
      }
      if (query.getOffset() != null) {
         builder.offset(toInt("offset", query.getOffset()));
      }
      // A null flag counts as false.
      builder.withTotalCount(Boolean.TRUE.equals(query.getIncludeTotalCount()));
      Query coreQuery = builder.build();
      _logger.debug("Query of operation {}: {}", opId, coreQuery);
      return new QueryCommand(queryService, coreQuery, opId);
   }

   /**
    * Converts one retrieve predicate. IN takes the comparable list, and every other operator takes
    * the single comparable value.
    */
   private static PropertyPredicate toPredicate(com.vmware.cis.data.PropertyPredicate predicate) {
      if (predicate.getProperty() == null || predicate.getOperator() == null
            || predicate.getOperator().isUnknown()) {
         throw new InvalidQuerySpecElementException("filter",
               "A predicate needs a property and a known operator.");
      }
      // Each list element goes through toComparable, so one null or untyped element rejects the
      // whole predicate. An empty list is passed through as an empty IN.
      if (predicate.getOperator().getEnumValue() == com.vmware.cis.data.PropertyPredicate.ComparisonOperator.Values.IN) {
         if (predicate.getComparableList() == null) {
            throw new InvalidQuerySpecElementException("comparable_list", "IN needs a list of values.");
         }
         List<Object> values = new ArrayList<>();
         for (com.vmware.cis.data.ComparableValue value : predicate.getComparableList()) {
            values.add(toComparable(value));
         }
         return new PropertyPredicate(predicate.getProperty(), ComparisonOperator.IN, values);
      }
      // The retrieve operator is matched to the core operator by name; a name with no core
      // counterpart makes valueOf throw IllegalArgumentException.
      return new PropertyPredicate(predicate.getProperty(),
            ComparisonOperator.valueOf(predicate.getOperator().name()), toComparable(predicate.getComparableValue()));
   }

   /**
    * LONG, DOUBLE and BOOLEAN read their typed getters, and every other known type reads the
    * string value.
    */
   private static Object toComparable(com.vmware.cis.data.ComparableValue value) {
      if (value == null || value.getType() == null || value.getType().isUnknown()) {
         throw new InvalidQuerySpecElementException("comparable_value", "Unknown or missing comparable value.");
      }
      switch (value.getType().getEnumValue()) {
         case LONG:
            return value.getLongValue();
         case DOUBLE:
            return value.getDoubleValue();
         case BOOLEAN:
            return value.getBooleanValue();
         default:
            return value.getStringValue();
      }
   }

   /**
    * Returns the known filter-type value, and rejects a null filter, a null type or an unknown
    * type.
    */
   private static ResourceModelTypes.ResourceFilter.FilterType.Values filterType(
         ResourceModelTypes.ResourceFilter filter) {
      if (filter == null || filter.getFilterType() == null || filter.getFilterType().isUnknown()) {
         throw new InvalidQuerySpecElementException("filter_type", "Unknown or missing filter type.");
      }
      return filter.getFilterType().getEnumValue();
   }

   /**
    * Adds what one type, id or property filter contributes to the shared model set and predicate
    * list. Any other filter type is rejected.
    */
   private static void addSimpleFilter(ResourceModelTypes.ResourceFilter filter, Set<String> models,
                                       List<PropertyPredicate> predicates) {
      switch (filterType(filter)) {
         case TYPE:
            // An empty resource type is rejected as well as a null one.
            if (filter.getResourceType() == null || filter.getResourceType().isEmpty()) {
               throw new InvalidQuerySpecElementException("resource_type", "A type filter needs a resource type.");
            }
            models.add(filter.getResourceType());
            break;
         case ID:
            ResourceModelTypes.TypedID id = filter.getResourceId();
            if (id == null || id.getType() == null || id.getId() == null) {
               throw new InvalidQuerySpecElementException("resource_id", "An id filter needs a type and an id.");
            }
            models.add(id.getType());
            // The id becomes a model-key equality on a ManagedObjectReference; TypedID type "VM"
            // with id "vm-7" matches the key ("VM", "vm-7").
            predicates.add(new PropertyPredicate(PropertyUtil.MODEL_KEY, ComparisonOperator.EQUAL, toKey(id)));
            break;
         case PROPERTY:
            if (filter.getPropertyFilter() == null) {
               throw new InvalidQuerySpecElementException("property_filter", "A property filter is required.");
            }
            // The property's model is added only when the name is qualified, and toPredicate then
            // validates the filter itself.
            addModelOf(filter.getPropertyFilter().getProperty(), models);
            predicates.add(toPredicate(filter.getPropertyFilter()));
            break;
         default:
            throw new InvalidQuerySpecElementException("composite_filter",
                  "A composite filter may hold only type, id and property filters.");
      }
   }

   /**
    * Adds the model part of a qualified, non-special property; "VM/name" adds "VM". Null, special
    * and unqualified names are skipped silently.
    */
   private static void addModelOf(String property, Set<String> models) {
      if (property != null && !PropertyUtil.isSpecialProperty(property)
            && QualifiedProperty.isSyntacticallyQualified(property)) {
         models.add(QualifiedProperty.forQualifiedName(property).getResourceModel());
      }
   }

   private static PropertyPredicate toPredicate(ResourceModelTypes.PropertyFilter filter) {
      if (filter.getProperty() == null || filter.getOperator() == null || filter.getOperator().isUnknown()) {
         throw new InvalidQuerySpecElementException("property_filter",
               "A property filter needs a property and a known operator.");
      }
      // The value is resolved before the operator switch, so a missing value is rejected whatever
      // the operator.
      Object value = toComparable(filter);
      switch (filter.getOperator().getEnumValue()) {
         case EQUAL:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.EQUAL, value);
         case NOT_EQUAL:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.NOT_EQUAL, value);
         case GREATER:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.GREATER, value);
         case GREATER_OR_EQUAL:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.GREATER_OR_EQUAL, value);
         case LESS:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.LESS, value);
         case LESS_OR_EQUAL:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.LESS_OR_EQUAL, value);
         // The three text operators become LIKE patterns with "*" wildcards; STARTS_WITH "web"
         // gives "web*", ENDS_WITH "web" gives "*web", and CONTAINS gives "*web*".
         case STARTS_WITH:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.LIKE, likeText(value) + "*");
         case ENDS_WITH:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.LIKE, "*" + likeText(value));
         // Covers CONTAINS and any other known operator not listed above.
         default:
            return new PropertyPredicate(filter.getProperty(), ComparisonOperator.LIKE,
                                         "*" + likeText(value) + "*");
      }
   }

   /**
    * The text operators need a string, so for example a LONG comparable of 5 with STARTS_WITH is
    * rejected.
    */
   private static String likeText(Object value) {
      if (!(value instanceof String)) {
         throw new InvalidQuerySpecElementException("comparable_type",
               "STARTS_WITH, ENDS_WITH and CONTAINS compare with a string.");
      }
      return (String) value;
   }

   /**
    * Reads the single comparable field chosen by the comparable type and rejects the filter if
    * that field is unset.
    */
   private static Object toComparable(ResourceModelTypes.PropertyFilter filter) {
      if (filter.getComparableType() == null || filter.getComparableType().isUnknown()) {
         throw new InvalidQuerySpecElementException("comparable_type", "Unknown or missing comparable type.");
      }
      Object value;
      switch (filter.getComparableType().getEnumValue()) {
         case LONG:
            value = filter.getComparableLong();
            break;
         case DOUBLE:
            value = filter.getComparableDouble();
            break;
         case BOOLEAN:
            value = filter.getComparableBoolean();
            break;
         case STRING:
            value = filter.getComparableString();
            break;
         // The remaining known type, such as an id, becomes a ManagedObjectReference built from
         // the comparable TypedID.
         default:
            value = filter.getComparableId() == null ? null : toKey(filter.getComparableId());
      }
      // Catches a type whose matching field is unset, for example comparable type LONG with only a
      // string given.
      if (value == null) {
         throw new InvalidQuerySpecElementException("comparable_type",
               "No comparable value of type " + filter.getComparableType() + " given.");
      }
      return value;
   }

   private static ManagedObjectReference toKey(ResourceModelTypes.TypedID id) {
      return new ManagedObjectReference(id.getType(), id.getId());
   }

   /**
    * A null list gives no criteria. Each spec needs a property, and a null direction sorts
    * ascending.
    */
   private static List<SortCriterion> toSortCriteria(List<ResourceModelTypes.SortSpec> sortSpecs) {
      List<SortCriterion> criteria = new ArrayList<>();
      if (sortSpecs == null) {
         return criteria;
      }
      for (ResourceModelTypes.SortSpec spec : sortSpecs) {
         if (spec.getProperty() == null) {
            throw new InvalidQuerySpecElementException("sort_criteria", "A sort criterion needs a property.");
         }
         boolean descending = spec.getSortDirection() != null
               && spec.getSortDirection().getEnumValue() == ResourceModelTypes.SortSpec.SortDirection.Values.DESCENDING;
         criteria.add(new SortCriterion(spec.getProperty(),
               descending ? SortCriterion.SortDirection.DESCENDING : SortCriterion.SortDirection.ASCENDING, false));
      }
      return criteria;
   }

   /**
    * Only 0 to Integer.MAX_VALUE fit; -1 and 3000000000 are both rejected, naming the element,
    * before the narrowing cast.
    */
   private static int toInt(String element, long value) {
      if (value < 0 || value > Integer.MAX_VALUE) {
         throw new InvalidQuerySpecElementException(element, element + " out of range: " + value);
      }
      return (int) value;
   }
}

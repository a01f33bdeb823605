/*
 * Answers queries on the "CustomFieldAssociation" model by turning the filter into two string
 * predicates, one for field names and one for field values, and handing them to a
 * CustomFieldRepository. The field names the repository reports are narrowed by the name predicate
 * first. Only if any remain does it read the entities carrying those fields and keep those where
 * one field satisfies both predicates. Each kept entity becomes one item keyed by itself, and the
 * result is counted before limit and offset apply.
 */
package com.vmware.cis.data.internal.adapters.customfield;

import com.google.common.base.Predicate;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "CustomFieldAssociation" model: the entities that carry a custom field, found by field
 * name and value. A query filters (AND) on "name" and "value"; each matching entity is one item
 * whose "entity" (and model key) is the entity.
 */
public final class CustomFieldAssociationDataProvider implements DataProvider {

   private static final String MODEL = "CustomFieldAssociation";
   private static final String NAME = MODEL + "/name";
   private static final String VALUE = MODEL + "/value";
   private static final String ENTITY = MODEL + "/entity";

   private static final QuerySchema SCHEMA;
   static {
      Map<String, PropertyInfo> properties = new LinkedHashMap<>();
      properties.put("name", PropertyInfo.forFilterableProperty(PropertyType.STRING));
      properties.put("value", PropertyInfo.forFilterableProperty(PropertyType.STRING));
      properties.put("entity", PropertyInfo.forNonFilterableProperty());
      SCHEMA = QuerySchema.forModels(Collections.singletonMap(MODEL, new ModelInfo(properties)));
   }

   private final CustomFieldRepository _repository;

   public CustomFieldAssociationDataProvider(CustomFieldRepository repository) {
      assert repository != null;
      _repository = repository;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // Both predicates start out accepting every string, so a query without a filter, or without
      // criteria on one of the two properties, lists every entity carrying any known custom field.
      Predicate<String> namePredicate = s -> true;
      Predicate<String> valuePredicate = s -> true;
      if (query.getFilter() != null) {
         // Only a conjunction splits into independent name and value predicates; a one-criterion
         // filter is accepted whatever its operator, since a single predicate means the same under
         // AND and OR.
         if (query.getFilter().getOperator() != LogicalOperator.AND
               && query.getFilter().getCriteria().size() > 1) {
            throw new UnsupportedOperationException("Custom fields are filtered by a conjunction only.");
         }
         for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
            if (predicate.getProperty().equals(NAME)) {
               // Several criteria on one property are chained so that all must hold: name = "a"
               // together with name = "b" matches no field.
               namePredicate = and(namePredicate, predicate);
            } else if (predicate.getProperty().equals(VALUE)) {
               valuePredicate = and(valuePredicate, predicate);
            } else {
               throw new UnsupportedOperationException("Cannot filter custom fields by "
                     + predicate.getProperty());
            }
         }
      }
      List<String> fieldNames = new ArrayList<>();
      for (String name : _repository.getCustomFieldNames()) {
         if (namePredicate.apply(name)) {
            fieldNames.add(name);
         }
      }
      // With no matching field name the repository is not asked for entities at all. The null
      // entity type reads every type the fields apply to, and false keeps values cached from
      // earlier reads.
      Collection<ManagedObjectReference> entities = fieldNames.isEmpty()
            ? Collections.<ManagedObjectReference>emptyList()
            : _repository.filterEntities(_repository.getEntities(fieldNames, null, false),
                  namePredicate, valuePredicate);

      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      for (ManagedObjectReference entity : entities) {
         List<Object> values = new ArrayList<>(query.getProperties().size());
         for (String property : query.getProperties()) {
            // Name and value are left null per item because an entity may match through more than
            // one field; every other selected property, including "entity" and the model key, gets
            // the entity reference.
            values.add(property.equals(NAME) || property.equals(VALUE) ? null : entity);
         }
         builder.item(entity, values);
      }
      if (query.getWithTotalCount()) {
         // The total counts all matching entities before paging, e.g. 30 matches with limit 10
         // still report 30.
         builder.totalCount(entities.size());
      }
      return ResultSetUtil.applyLimitAndOffset(builder.build(), query.getLimit(), query.getOffset());
   }

   private static Predicate<String> and(final Predicate<String> first,
         final PropertyPredicate predicate) {
      // Checked lazily for each string: the earlier chain must accept it and FilterEvaluator must
      // match this predicate against it.
      return s -> first.apply(s) && FilterEvaluator.matches(predicate, s);
   }

   @Override
   public QuerySchema getSchema() {
      return SCHEMA;
   }

   @Override
   public String toString() {
      return "CustomFieldAssociationDataProvider";
   }
}

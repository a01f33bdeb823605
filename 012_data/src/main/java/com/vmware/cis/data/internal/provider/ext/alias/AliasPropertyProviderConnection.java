/*
 * Walks the selection, the filter criteria and the sort criteria once. Each name is resolved to
 * its target, and note collects the models of the names that are not aliases. A query without an
 * alias goes down untouched; otherwise the rewritten query runs and its columns are mapped back to
 * the names the query selected. getSchema gives each alias its target's property info.
 */
package com.vmware.cis.data.internal.provider.ext.alias;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.util.QueryQualifier;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Lets queries use alias properties: the aliases are replaced by their
 * targets (in the selection, the filter and the sort criteria) before the
 * query goes down, and the result names them as the query did. The FROM
 * clause gains the models of the targets and loses a model only aliases
 * named.
 */
public final class AliasPropertyProviderConnection implements DataProvider {

   private final DataProvider _provider;
   private final AliasPropertyRepository _repository;

   public AliasPropertyProviderConnection(DataProvider provider,
         AliasPropertyRepository repository) {
      Validate.notNull(provider);
      Validate.notNull(repository);
      _provider = provider;
      _repository = repository;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // Models of non-alias names only, which are the original FROM models the rewrite keeps.
      Set<String> models = new LinkedHashSet<>();
      boolean hasAlias = false;
      Set<String> select = new LinkedHashSet<>();
      for (String property : query.getProperties()) {
         hasAlias |= note(property, models);
         // A set, so an alias and its target selected together collapse into one column, yet both
         // original columns get the value back in the rename loop.
         select.add(resolve(property));
      }
      Filter filter = query.getFilter();
      if (filter != null) {
         List<PropertyPredicate> criteria = new ArrayList<>();
         for (PropertyPredicate p : filter.getCriteria()) {
            hasAlias |= note(p.getProperty(), models);
            // Only the name changes: the operators, value and case flag, as well as the filter's
            // operator between criteria, are copied as they are.
            criteria.add(new PropertyPredicate(resolve(p.getProperty()), p.getArrayOperator(),
                  p.getOperator(), p.getComparableValue(), p.isIgnoreCase()));
         }
         filter = new Filter(criteria, filter.getOperator());
      }
      List<SortCriterion> sort = new ArrayList<>();
      for (SortCriterion s : query.getSortCriteria()) {
         hasAlias |= note(s.getProperty(), models);
         sort.add(new SortCriterion(resolve(s.getProperty()), s.getSortDirection(),
               s.isIgnoreCase()));
      }
      // Runs after the whole walk, so an alias anywhere triggers the rewrite. Without one, the
      // original query goes down, not the rebuilt parts.
      if (!hasAlias) {
         return _provider.executeQuery(query);
      }
      // FROM first keeps the original models that a non-alias name used, in their original order,
      // then adds the models getFromClause gives for the resolved parts.
      List<String> from = new ArrayList<>();
      for (String model : query.getResourceModels()) {
         if (models.contains(model)) {
            from.add(model);
         }
      }
      for (String model : QueryQualifier.getFromClause(select, filter, sort)) {
         if (!from.contains(model)) {
            from.add(model);
         }
      }
      // If neither step yields a model, the original FROM is used, so the query always names at
      // least one model.
      if (from.isEmpty()) {
         from.addAll(query.getResourceModels());
      }
      List<String> selectList = new ArrayList<>(select);
      ResultSet result = _provider.executeQuery(Query.Builder.copyAndSelect(query, selectList)
            .from(from).where(filter).orderBy(sort).build());

      // Each original name is resolved and its value is read from the matching result column, so
      // an alias column carries its target's value. Item keys are kept.
      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : result.getItems()) {
         List<Object> values = new ArrayList<>();
         for (String property : query.getProperties()) {
            values.add(item.get(result.getProperties().indexOf(resolve(property))));
         }
         builder.item(item.getKey(), values);
      }
      // The total count is carried over, and the next cursor of the provider's result is attached
      // through the four-argument constructor.
      ResultSet renamed = builder.totalCount(result.getTotalCount()).build();
      return new ResultSet(renamed.getProperties(), renamed.getItems(),
            renamed.getTotalCount(), result.getNextCursor());
   }

   /**
    * The schema below plus each alias whose target it describes.
    */
   @Override
   public QuerySchema getSchema() {
      QuerySchema schema = _provider.getSchema();
      Map<String, PropertyInfo> aliases = new LinkedHashMap<>();
      for (AliasPropertyDescriptor descriptor : _repository.getAliasPropertyDescriptors()) {
         PropertyInfo info = SchemaUtil.getPropertyInfoForQualifiedName(schema,
               QualifiedProperty.forQualifiedName(descriptor.getTargetName()));
         if (info != null) {
            aliases.put(descriptor.getName(), info);
         }
      }
      return aliases.isEmpty() ? schema
            : SchemaUtil.merge(schema, QuerySchema.forProperties(aliases));
   }

   /**
    * Returns an alias's target name, and any other name unchanged.
    */
   private String resolve(String property) {
      AliasPropertyDescriptor descriptor = _repository.getAliasPropertyDescriptor(property);
      return descriptor == null ? property : descriptor.getTargetName();
   }

   /**
    * Adds the model of a property that is no alias to the models to keep.
    *
    * @return whether the property is an alias
    */
   private boolean note(String property, Set<String> models) {
      if (_repository.getAliasPropertyDescriptor(property) != null) {
         return true;
      }
      // A name whose model QueryQualifier cannot determine adds nothing.
      String model = QueryQualifier.getModel(property);
      if (model != null) {
         models.add(model);
      }
      return false;
   }
}

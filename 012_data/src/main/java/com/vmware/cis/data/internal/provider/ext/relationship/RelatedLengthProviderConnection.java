/*
 * Adds a "Model/field/length" property for each multi-valued related property on top of the
 * provider below. ComputedPropertyQuery gets two things: a predicate that recognises length names,
 * and a Computation that names the related property as the single source and turns each row's
 * related value into a count. getRelated maps "X/length" to "X" and is the one place that decides
 * which names are handled, both when a query runs and when a source is named. getSchema advertises
 * a length only for related properties that the schema below describes.
 */
package com.vmware.cis.data.internal.provider.ext.relationship;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.ext.ComputedPropertyQuery;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

import org.apache.commons.lang.Validate;

/**
 * Answers "Model/field/length" for a multi-valued related property
 * "Model/field": the number of related values (0 when none). The related
 * property itself is resolved by the provider below.
 */
public final class RelatedLengthProviderConnection implements DataProvider {

   private static final String LENGTH_SUFFIX = "/length";

   private final DataProvider _provider;
   private final RelatedPropertyRepository _repository;

   public RelatedLengthProviderConnection(DataProvider provider,
         RelatedPropertyRepository repository) {
      Validate.notNull(provider);
      Validate.notNull(repository);
      _provider = provider;
      _repository = repository;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // The predicate and getSourceProperties both go through getRelated. A name that ends in
      // "/length" but whose prefix is not a multi-valued related property is therefore not
      // computed here.
      return ComputedPropertyQuery.execute(_provider, query, p -> getRelated(p) != null,
            new ComputedPropertyQuery.Computation() {
               @Override
               public Collection<String> getSourceProperties(String property) {
                  return Collections.singletonList(getRelated(property));
               }

               @Override
               public Map<String, List<Object>> compute(Collection<String> properties,
                     ResultSet base) {
                  Map<String, List<Object>> lengths = new HashMap<>();
                  for (String property : properties) {
                     List<Object> values = new ArrayList<>();
                     // The related values come out of the base result in row order, so each list
                     // of lengths lines up with the base items.
                     for (Object value : ResultSetUtil.getPropertyValues(base, getRelated(property))) {
                        // flatten turns the value into a list of its elements, and the size of
                        // that list is the count. For example, a value holding three related keys
                        // gives 3.
                        values.add(ResultSetUtil.flatten(value).size());
                     }
                     lengths.put(property, values);
                  }
                  return lengths;
               }
            });
   }

   /**
    * The schema below plus the length of each multi-valued related property
    * it describes; a length is a number (typed as a string, as numbers are)
    * and filtered in memory.
    */
   @Override
   public QuerySchema getSchema() {
      QuerySchema schema = _provider.getSchema();
      Map<String, PropertyInfo> lengths = new LinkedHashMap<>();
      for (RelatedPropertyDescriptor descriptor : _repository.getRelatedPropertyDescriptors()) {
         // Both conditions must hold. A single-valued related property gets no length, and neither
         // does one the schema below does not describe.
         if (descriptor.isMultiValued()
               && SchemaUtil.getPropertyInfoForQualifiedName(schema, descriptor.getName()) != null) {
            lengths.put(descriptor.getName() + LENGTH_SUFFIX,
                  PropertyInfo.forFilterableProperty(PropertyType.STRING));
         }
      }
      // When no length applies, the schema below is returned as it is and no merge is done.
      return lengths.isEmpty() ? schema : SchemaUtil.merge(schema, QuerySchema.forProperties(lengths));
   }

   /**
    * @return the multi-valued related property whose length the property
    *         names, or null
    */
   private String getRelated(String property) {
      if (!property.endsWith(LENGTH_SUFFIX)) {
         return null;
      }
      // Strips the suffix from the name, e.g. "VirtualMachine/hosts/length" becomes
      // "VirtualMachine/hosts".
      String related = property.substring(0, property.length() - LENGTH_SUFFIX.length());
      RelatedPropertyDescriptor descriptor = _repository.getRelatedPropertyDescriptor(related);
      // A single-valued or unknown related property gives null, so the name is not treated as a
      // length.
      return descriptor != null && descriptor.isMultiValued() ? related : null;
   }
}

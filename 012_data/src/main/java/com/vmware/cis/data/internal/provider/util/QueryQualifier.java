package com.vmware.cis.data.internal.provider.util;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.QualifiedProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Derives the resource models of a query from its qualified property names.
 */
public final class QueryQualifier {

   private QueryQualifier() {
   }

   /**
    * @return the models of the qualified properties selected, filtered and
    *         sorted on, each once, in order of first use; unqualified names
    *         (such as "@modelKey") name no model
    */
   public static List<String> getFromClause(Collection<String> properties, Filter filter,
         Collection<SortCriterion> sortCriteria) {
      Set<String> models = new LinkedHashSet<>();
      if (properties != null) {
         for (String property : properties) {
            addModel(models, property);
         }
      }
      if (filter != null) {
         for (PropertyPredicate predicate : filter.getCriteria()) {
            addModel(models, predicate.getProperty());
         }
      }
      if (sortCriteria != null) {
         for (SortCriterion criterion : sortCriteria) {
            addModel(models, criterion.getProperty());
         }
      }
      return new ArrayList<>(models);
   }

   /**
    * @return the model of a qualified property name, null for an unqualified
    *         one
    */
   public static String getModel(String property) {
      if (!QualifiedProperty.isSyntacticallyQualified(property)) {
         return null;
      }
      return QualifiedProperty.forQualifiedName(property).getResourceModel();
   }

   private static void addModel(Set<String> models, String property) {
      String model = getModel(property);
      if (model != null) {
         models.add(model);
      }
   }
}

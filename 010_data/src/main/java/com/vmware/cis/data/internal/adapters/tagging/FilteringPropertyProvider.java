package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.PropertyPredicate;

import java.util.List;

/**
 * Provides values of given {@link PropertyPredicate}s that
 * can be used for narrowing a query search space
 */
public interface FilteringPropertyProvider {
   /**
    * Translate property value into the values of another
    * that can be used for narrowing a query search space
    *
    * @param predicate predicate which value is to be translated
    *
    * @return list of translated values
    */
   List<?> getKeys(PropertyPredicate predicate);
}

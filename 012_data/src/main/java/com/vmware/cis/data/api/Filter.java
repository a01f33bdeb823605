/*
 * Holds an immutable filter: the constructor checks the criteria and keeps a read-only copy, so
 * later changes to the caller's list don't reach it, and equality compares the operator plus the
 * criteria in order.
 */
package com.vmware.cis.data.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Non-empty list of {@link PropertyPredicate}s joined by one
 * {@link LogicalOperator} (AND when not given).
 */
public final class Filter {

   private final List<PropertyPredicate> _criteria;
   private final LogicalOperator _operator;

   public Filter(List<PropertyPredicate> criteria) {
      this(criteria, LogicalOperator.AND);
   }

   public Filter(List<PropertyPredicate> criteria, LogicalOperator operator) {
      Validate.notEmpty(criteria, "Filter must have at least one criterion.");
      Validate.noNullElements(criteria, "Filter criteria must not be null.");
      Validate.notNull(operator);
      _criteria = Collections.unmodifiableList(new ArrayList<>(criteria));
      _operator = operator;
   }

   public List<PropertyPredicate> getCriteria() {
      return _criteria;
   }

   public LogicalOperator getOperator() {
      return _operator;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof Filter)) {
         return false;
      }
      Filter other = (Filter) obj;
      // Order matters: criteria [a, b] and [b, a] are unequal, even though AND or OR gives the
      // same match for both.
      return _operator == other._operator && _criteria.equals(other._criteria);
   }

   @Override
   public int hashCode() {
      // Combines the same two fields that equals compares, so equal filters hash alike.
      return 31 * _criteria.hashCode() + _operator.hashCode();
   }

   @Override
   public String toString() {
      return "Filter[" + _operator + " " + _criteria + "]";
   }
}

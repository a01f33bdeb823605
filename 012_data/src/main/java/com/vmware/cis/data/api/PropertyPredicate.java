package com.vmware.cis.data.api;

import java.util.Objects;

import org.apache.commons.lang.Validate;

/**
 * Condition on one property: the property value compared to a comparable
 * value with a {@link ComparisonOperator}. For array properties the
 * {@link ArrayOperator} tells whether any or all elements must match.
 */
public final class PropertyPredicate {

   /**
    * Comparison of a property value (left) with the comparable value (right).
    * IN and NOT_IN take a collection of values; LIKE and NOT_LIKE take a
    * pattern where '*' matches any run of characters; UNSET matches a property
    * that has no value.
    */
   public enum ComparisonOperator {
      EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL,
      IN, NOT_IN, LIKE, NOT_LIKE, UNSET
   }

   /**
    * How a predicate on an array property is evaluated on its elements.
    */
   public enum ArrayOperator {
      ANY, ALL
   }

   private final String _property;
   private final ArrayOperator _arrayOperator;
   private final ComparisonOperator _operator;
   private final Object _comparableValue;
   private final boolean _ignoreCase;

   public PropertyPredicate(String property, ComparisonOperator operator,
         Object comparableValue) {
      this(property, null, operator, comparableValue, false);
   }

   public PropertyPredicate(String property, ComparisonOperator operator,
         Object comparableValue, boolean ignoreCase) {
      this(property, null, operator, comparableValue, ignoreCase);
   }

   public PropertyPredicate(String property, ArrayOperator arrayOperator,
         ComparisonOperator operator, Object comparableValue) {
      this(property, arrayOperator, operator, comparableValue, false);
   }

   public PropertyPredicate(String property, ArrayOperator arrayOperator,
         ComparisonOperator operator, Object comparableValue, boolean ignoreCase) {
      Validate.notEmpty(property, "Predicate property must not be empty.");
      Validate.notNull(operator, "Predicate operator must not be null.");
      _property = property;
      _arrayOperator = arrayOperator;
      _operator = operator;
      _comparableValue = comparableValue;
      _ignoreCase = ignoreCase;
   }

   public String getProperty() {
      return _property;
   }

   public ComparisonOperator getOperator() {
      return _operator;
   }

   public Object getComparableValue() {
      return _comparableValue;
   }

   /**
    * @return the array operator, or null when the property is not compared
    *         element by element.
    */
   public ArrayOperator getArrayOperator() {
      return _arrayOperator;
   }

   public boolean isIgnoreCase() {
      return _ignoreCase;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof PropertyPredicate)) {
         return false;
      }
      PropertyPredicate other = (PropertyPredicate) obj;
      return _property.equals(other._property)
            && _arrayOperator == other._arrayOperator
            && _operator == other._operator
            && Objects.equals(_comparableValue, other._comparableValue)
            && _ignoreCase == other._ignoreCase;
   }

   @Override
   public int hashCode() {
      return Objects.hash(_property, _arrayOperator, _operator, _comparableValue, _ignoreCase);
   }

   @Override
   public String toString() {
      return _property + " " + (_arrayOperator != null ? _arrayOperator + " " : "")
            + _operator + " " + _comparableValue + (_ignoreCase ? " (ignore case)" : "");
   }
}

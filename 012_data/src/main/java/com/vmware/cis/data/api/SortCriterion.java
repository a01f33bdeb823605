/*
 * Immutable sort key made of a non-empty property name, a direction and a case flag, with value
 * equality over all three.
 */
package com.vmware.cis.data.api;

import org.apache.commons.lang.Validate;

/**
 * Orders query results by one property.
 */
public final class SortCriterion {

   public enum SortDirection {
      ASCENDING, DESCENDING
   }

   private final String _property;
   private final SortDirection _sortDirection;
   private final boolean _ignoreCase;

   /**
    * Ascending, case-sensitive order on the property.
    */
   public SortCriterion(String property) {
      this(property, SortDirection.ASCENDING, false);
   }

   public SortCriterion(String property, SortDirection sortDirection,
         boolean ignoreCase) {
      // Null or empty property names fail here with IllegalArgumentException, so getProperty never
      // returns one.
      Validate.notEmpty(property, "Sort property must not be empty.");
      Validate.notNull(sortDirection);
      _property = property;
      _sortDirection = sortDirection;
      _ignoreCase = ignoreCase;
   }

   public String getProperty() {
      return _property;
   }

   public SortDirection getSortDirection() {
      return _sortDirection;
   }

   public boolean isIgnoreCase() {
      return _ignoreCase;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof SortCriterion)) {
         return false;
      }
      SortCriterion other = (SortCriterion) obj;
      return _property.equals(other._property)
            && _sortDirection == other._sortDirection
            && _ignoreCase == other._ignoreCase;
   }

   @Override
   public int hashCode() {
      // Folds the three fields into one int: the property hash times 31 plus the direction hash,
      // doubled, plus 1 when ignoring case, so two criteria differing only in the case flag always
      // get hashes of different parity.
      return (_property.hashCode() * 31 + _sortDirection.hashCode()) * 2 + (_ignoreCase ? 1 : 0);
   }

   @Override
   public String toString() {
      return _property + " " + _sortDirection + (_ignoreCase ? " (ignore case)" : "");
   }
}

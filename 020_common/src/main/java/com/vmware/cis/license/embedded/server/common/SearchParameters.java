/*
 * Holds optional paging values, a maximum result count and a starting offset. Both are nullable
 * Integers that stay null until set, and equality compares both.
 */
package com.vmware.cis.license.embedded.server.common;

import org.apache.commons.lang.ObjectUtils;

public class SearchParameters {
   
   /**
    * Shared default instance with both values null; setters called on it are seen by every holder
    * of the reference.
    */
   public static final SearchParameters EMPTY = new SearchParameters();
   private Integer _maxResults;
   private Integer _offset;

   public Integer getMaxResults() {

      return _maxResults;
   }

   public void setMaxResults(Integer maxResults) {

      this._maxResults = maxResults;
   }

   public Integer getOffset() {

      return _offset;
   }

   public void setOffset(Integer offset) {

      this._offset = offset;
   }

   @Override
   public String toString() {
      return SearchParameters.class.getName() +
            " (_maxResults=" + _maxResults +
            ", _offset=" + _offset + ")";
   }

   /**
    * The same reference returns true at once. Otherwise both values are compared null-safely, so
    * two instances with nothing set are equal, and the exact-class check keeps a subclass instance
    * unequal.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      SearchParameters searchParameters = (SearchParameters) obj;
      if (!ObjectUtils.equals(searchParameters.getOffset(), _offset)) {
         return false;
      }
      if (!ObjectUtils.equals(searchParameters.getMaxResults(), _maxResults)) {
         return false;
      }
      return true;
   }
}

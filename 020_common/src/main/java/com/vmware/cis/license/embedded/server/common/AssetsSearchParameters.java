/*
 * Search parameters for asset queries. They add a scope id and an exclude-subscribed flag to the
 * offset and page size held by SearchParameters. Equality and toString cover all four values, so
 * two instances built with the same settings compare equal.
 */
package com.vmware.cis.license.embedded.server.common;

import org.apache.commons.lang.ObjectUtils;

public class AssetsSearchParameters extends SearchParameters {
   
   /**
    * Shared instance with every value at its default; it can be changed through the setters, and
    * those changes are seen by every holder of this reference.
    */
   public static final AssetsSearchParameters EMPTY = new AssetsSearchParameters();
   private String _scopeId;
   /**
    * Starts as true, and only a non-null call to setExcludeSubscribed changes it.
    */
   private boolean _excludeSubscribed = true;

   public String getScopeId() {
      
      return _scopeId;
   }

   public void setScopeId(String scopeId) {
      
      _scopeId = scopeId;
   }

   
   public boolean getExcludeSubscribed() {
      return _excludeSubscribed;
   }

   /**
    * A null argument keeps the current value, so an optional Boolean can be passed straight
    * through; after setExcludeSubscribed(false), a later setExcludeSubscribed(null) leaves false.
    */
   public void setExcludeSubscribed(Boolean excludeSubscribed) {
      if (excludeSubscribed != null) {
         _excludeSubscribed = excludeSubscribed;
      }
   }

   @Override
   public String toString() {
      return AssetsSearchParameters.class.getName() +
            " (scopeId=" + _scopeId +
            ", offset=" + getOffset() +
            ", maxResults=" + getMaxResults() +
            ", excludeSubscribed=" + _excludeSubscribed +
            ")";
   }

   /**
    * ObjectUtils.equals treats two nulls as equal, and the exact-class test keeps a subclass
    * instance from ever equalling this class.
    */
   @Override
   public boolean equals(Object obj) {

      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      
      AssetsSearchParameters assetsSearchParameters = (AssetsSearchParameters) obj;

      if (!ObjectUtils.equals(assetsSearchParameters.getScopeId(), _scopeId)) {
         return false;
      }
      if (!ObjectUtils.equals(assetsSearchParameters.getOffset(), getOffset())) {
         return false;
      }
      if (!ObjectUtils.equals(assetsSearchParameters.getMaxResults(),
                              getMaxResults())) {
         return false;
      }
      if (!ObjectUtils.equals(assetsSearchParameters.getExcludeSubscribed(),
                              _excludeSubscribed)) {
         return false;
      }

      return true;
   }
}

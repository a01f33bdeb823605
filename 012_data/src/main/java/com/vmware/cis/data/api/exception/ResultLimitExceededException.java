package com.vmware.cis.data.api.exception;

/**
 * Thrown when a query would return more items than allowed.
 */
public class ResultLimitExceededException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   private final int _maxItems;

   public ResultLimitExceededException(int maxItems) {
      super(String.format("The query result has more than the allowed %d items.", maxItems));
      _maxItems = maxItems;
   }

   public int getMaxItems() {
      return _maxItems;
   }
}

package com.vmware.cis.data.api.exception;

/**
 * Thrown when a part of a query (e.g. the filter criteria or the selected
 * properties) is larger than allowed.
 */
public class QueryLimitExceededException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   private final String _field;
   private final int _actualSize;
   private final int _maxSize;

   public QueryLimitExceededException(String field, int actualSize, int maxSize) {
      super(String.format("Query field '%s' has %d elements, more than the allowed %d.",
            field, actualSize, maxSize));
      _field = field;
      _actualSize = actualSize;
      _maxSize = maxSize;
   }

   public String getField() {
      return _field;
   }

   public int getActualSize() {
      return _actualSize;
   }

   public int getMaxSize() {
      return _maxSize;
   }
}

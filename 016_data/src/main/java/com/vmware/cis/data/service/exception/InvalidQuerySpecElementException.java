package com.vmware.cis.data.service.exception;

/**
 * An element of the client's query specification cannot be turned into a query.
 */
public class InvalidQuerySpecElementException extends IllegalArgumentException {

   private static final long serialVersionUID = 1L;

   private final String _queryElement;

   /**
    * @param queryElement
    *           the offending element, e.g. "property_spec" or "resource_filter"
    */
   public InvalidQuerySpecElementException(String queryElement, String message) {
      super(message);
      _queryElement = queryElement;
   }

   public String getQueryElement() {
      return _queryElement;
   }
}

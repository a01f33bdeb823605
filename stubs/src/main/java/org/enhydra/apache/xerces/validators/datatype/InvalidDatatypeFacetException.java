// Stand-in for the XML schema datatype fault org.enhydra.apache.xerces.validators.datatype.InvalidDatatypeFacetException (outside code).
package org.enhydra.apache.xerces.validators.datatype;

/** A facet that is unknown to, or does not fit, the type it restricts. */
public class InvalidDatatypeFacetException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidDatatypeFacetException(String message) {
      super(message);
   }
}

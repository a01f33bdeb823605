// Stand-in for the XML schema datatype fault org.enhydra.apache.xerces.validators.datatype.InvalidDatatypeValueException (outside code).
package org.enhydra.apache.xerces.validators.datatype;

/** A value that does not meet its type or facets. */
public class InvalidDatatypeValueException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidDatatypeValueException(String message) {
      super(message);
   }
}

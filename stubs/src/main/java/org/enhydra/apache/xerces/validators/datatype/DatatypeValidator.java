// Stand-in for the XML schema datatype validator type org.enhydra.apache.xerces.validators.datatype.DatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

/** Checks a string against an XML schema simple type and its facets. */
public interface DatatypeValidator {
   /**
    * @param content the value to check
    * @param state unused (may be null)
    * @return null
    */
   Object validate(String content, Object state) throws InvalidDatatypeValueException;
}

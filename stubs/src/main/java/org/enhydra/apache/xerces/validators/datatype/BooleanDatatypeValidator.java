// Stand-in for the XML schema datatype validator org.enhydra.apache.xerces.validators.datatype.BooleanDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Hashtable;

/** xs:boolean: true, false, 1 or 0. */
public class BooleanDatatypeValidator extends AbstractDatatypeValidator {
   public BooleanDatatypeValidator() throws InvalidDatatypeFacetException {
      this(null, null, false);
   }

   public BooleanDatatypeValidator(DatatypeValidator base, Hashtable facets, boolean derivedByList)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   @Override
   protected String[] allowedFacets() {
      return new String[0];
   }

   @Override
   protected void checkFacet(String facet, String value) {
   }

   @Override
   protected void checkValue(String content) throws InvalidDatatypeValueException {
      if (!content.matches("true|false|1|0")) {
         throw new InvalidDatatypeValueException("'" + content + "' is not a boolean");
      }
   }
}

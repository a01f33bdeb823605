// Stand-in for the XML schema datatype validator org.enhydra.apache.xerces.validators.datatype.StringDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Hashtable;

/** xs:string with the facets length, minLength, maxLength and whiteSpace (not applied). */
public class StringDatatypeValidator extends AbstractDatatypeValidator {
   public StringDatatypeValidator() throws InvalidDatatypeFacetException {
      this(null, null, false);
   }

   public StringDatatypeValidator(DatatypeValidator base, Hashtable facets, boolean derivedByList)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   @Override
   protected String[] allowedFacets() {
      return new String[] { "length", "minLength", "maxLength", "whiteSpace" };
   }

   @Override
   protected void checkFacet(String facet, String value) throws InvalidDatatypeFacetException {
      if (!"whiteSpace".equals(facet)) {
         toInt(facet, value);
      }
   }

   @Override
   protected void checkValue(String content) throws InvalidDatatypeValueException {
      int len = content.length();
      if (_facets.containsKey("length") && len != Integer.parseInt((String) _facets.get("length"))
            || _facets.containsKey("minLength") && len < Integer.parseInt((String) _facets.get("minLength"))
            || _facets.containsKey("maxLength") && len > Integer.parseInt((String) _facets.get("maxLength"))) {
         throw new InvalidDatatypeValueException("Length of '" + content + "' is out of bounds " + _facets);
      }
   }
}

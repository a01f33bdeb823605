// Stand-in for the XML schema datatype validator org.enhydra.apache.xerces.validators.datatype.DecimalDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.math.BigDecimal;
import java.util.Hashtable;

/** xs:decimal with value bounds, totalDigits and fractionDigits. */
public class DecimalDatatypeValidator extends NumericDatatypeValidator<BigDecimal> {
   public DecimalDatatypeValidator() throws InvalidDatatypeFacetException {
      this(null, null, false);
   }

   public DecimalDatatypeValidator(DatatypeValidator base, Hashtable facets, boolean derivedByList)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   @Override
   protected BigDecimal parse(String s) {
      return s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)") ? new BigDecimal(s) : null;
   }

   @Override
   protected String[] allowedFacets() {
      return new String[] { "minInclusive", "minExclusive", "maxInclusive", "maxExclusive", "totalDigits", "fractionDigits" };
   }

   @Override
   protected void checkFacet(String facet, String value) throws InvalidDatatypeFacetException {
      if (facet.endsWith("Digits")) {
         toInt(facet, value);
      } else {
         super.checkFacet(facet, value);
      }
   }

   @Override
   protected void checkValue(String content) throws InvalidDatatypeValueException {
      super.checkValue(content);
      BigDecimal v = parse(content).stripTrailingZeros();
      int fraction = Math.max(v.scale(), 0);
      if (_facets.containsKey("totalDigits") && v.precision() - Math.min(v.scale(), 0) > Integer.parseInt((String) _facets.get("totalDigits"))
            || _facets.containsKey("fractionDigits") && fraction > Integer.parseInt((String) _facets.get("fractionDigits"))) {
         throw new InvalidDatatypeValueException("'" + content + "' has too many digits for " + _facets);
      }
   }
}

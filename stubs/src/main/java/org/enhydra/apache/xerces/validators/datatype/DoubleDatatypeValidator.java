// Stand-in for the XML schema datatype validator org.enhydra.apache.xerces.validators.datatype.DoubleDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Hashtable;

/** xs:double (INF, -INF and NaN included) with value bounds. */
public class DoubleDatatypeValidator extends NumericDatatypeValidator<Double> {
   public DoubleDatatypeValidator() throws InvalidDatatypeFacetException {
      this(null, null, false);
   }

   public DoubleDatatypeValidator(DatatypeValidator base, Hashtable facets, boolean derivedByList)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   @Override
   protected Double parse(String s) {
      if (!s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|-?INF|NaN")) {
         return null;
      }
      return Double.valueOf(s.replace("INF", "Infinity"));
   }
}

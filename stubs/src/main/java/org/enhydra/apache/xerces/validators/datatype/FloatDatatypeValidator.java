// Stand-in for the XML schema datatype validator org.enhydra.apache.xerces.validators.datatype.FloatDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Hashtable;

/** xs:float (INF, -INF and NaN included) with value bounds. */
public class FloatDatatypeValidator extends NumericDatatypeValidator<Float> {
   public FloatDatatypeValidator() throws InvalidDatatypeFacetException {
      this(null, null, false);
   }

   public FloatDatatypeValidator(DatatypeValidator base, Hashtable facets, boolean derivedByList)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   @Override
   protected Float parse(String s) {
      if (!s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|-?INF|NaN")) {
         return null;
      }
      return Float.valueOf(s.replace("INF", "Infinity"));
   }
}

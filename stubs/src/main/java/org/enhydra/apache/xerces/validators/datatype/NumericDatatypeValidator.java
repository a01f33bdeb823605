// Stand-in for the XML schema numeric datatype validator base of org.enhydra.apache.xerces.validators.datatype (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Hashtable;

/** A numeric type with the facets minInclusive, minExclusive, maxInclusive and maxExclusive. */
public abstract class NumericDatatypeValidator<T extends Comparable<T>> extends AbstractDatatypeValidator {
   private static final String[] BOUNDS = { "minInclusive", "minExclusive", "maxInclusive", "maxExclusive" };

   protected NumericDatatypeValidator(DatatypeValidator base, Hashtable<?, ?> facets)
         throws InvalidDatatypeFacetException {
      super(base, facets);
   }

   /** The number a string holds, null if it holds none. */
   protected abstract T parse(String s);

   @Override
   protected String[] allowedFacets() {
      return BOUNDS;
   }

   @Override
   protected void checkFacet(String facet, String value) throws InvalidDatatypeFacetException {
      if (parse(value) == null) {
         throw new InvalidDatatypeFacetException("Facet " + facet + " value '" + value + "' is no number of this type");
      }
   }

   @Override
   protected void checkValue(String content) throws InvalidDatatypeValueException {
      T v = parse(content);
      if (v == null) {
         throw new InvalidDatatypeValueException("'" + content + "' is not a number of this type");
      }
      for (int i = 0; i < BOUNDS.length; i++) {
         String bound = (String) _facets.get(BOUNDS[i]);
         if (bound == null) {
            continue;
         }
         int c = v.compareTo(parse(bound));
         boolean ok = i == 0 ? c >= 0 : i == 1 ? c > 0 : i == 2 ? c <= 0 : c < 0;
         if (!ok) {
            throw new InvalidDatatypeValueException("'" + content + "' breaks " + BOUNDS[i] + " " + bound);
         }
      }
   }
}

// Stand-in for the XML schema datatype validator base org.enhydra.apache.xerces.validators.datatype.AbstractDatatypeValidator (outside code).
package org.enhydra.apache.xerces.validators.datatype;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A simple type restricting a base type (checked first) by facets: pattern and enumeration for all
 * types, the facets {@link #allowedFacets()} names for the type itself.
 */
public abstract class AbstractDatatypeValidator implements DatatypeValidator {
   private final DatatypeValidator _base;
   protected final Map<String, Object> _facets = new Hashtable<>();
   private final Pattern _pattern;

   protected AbstractDatatypeValidator(DatatypeValidator base, Hashtable<?, ?> facets)
         throws InvalidDatatypeFacetException {
      _base = base;
      Set<String> allowed = new HashSet<>(Arrays.asList(allowedFacets()));
      allowed.add("pattern");
      allowed.add("enumeration");
      if (facets != null) {
         for (Map.Entry<?, ?> e : facets.entrySet()) {
            if (!allowed.contains(e.getKey())) {
               throw new InvalidDatatypeFacetException("Facet " + e.getKey() + " not allowed here");
            }
            _facets.put((String) e.getKey(), e.getValue());
         }
      }
      try {
         _pattern = _facets.containsKey("pattern") ? Pattern.compile((String) _facets.get("pattern")) : null;
      } catch (PatternSyntaxException e) {
         throw new InvalidDatatypeFacetException("Invalid pattern: " + e.getMessage());
      }
      for (String f : allowedFacets()) {
         if (_facets.containsKey(f)) {
            checkFacet(f, (String) _facets.get(f));
         }
      }
   }

   /** The facets of this type beside pattern and enumeration. */
   protected abstract String[] allowedFacets();

   /** Checks a facet value of this type when the validator is built. */
   protected abstract void checkFacet(String facet, String value) throws InvalidDatatypeFacetException;

   /** Checks the value against this type's own facets. */
   protected abstract void checkValue(String content) throws InvalidDatatypeValueException;

   @Override
   public Object validate(String content, Object state) throws InvalidDatatypeValueException {
      if (_base != null) {
         _base.validate(content, state);
      }
      if (_pattern != null && !_pattern.matcher(content).matches()) {
         throw new InvalidDatatypeValueException("Value '" + content + "' does not match pattern " + _pattern);
      }
      Object enums = _facets.get("enumeration");
      if (enums != null && !((Collection<?>) enums).contains(content)) {
         throw new InvalidDatatypeValueException("Value '" + content + "' is not in enumeration " + enums);
      }
      checkValue(content);
      return null;
   }

   protected static int toInt(String facet, String value) throws InvalidDatatypeFacetException {
      try {
         int n = Integer.parseInt(value);
         if (n < 0) {
            throw new NumberFormatException();
         }
         return n;
      } catch (NumberFormatException e) {
         throw new InvalidDatatypeFacetException("Facet " + facet + " needs a non-negative integer: " + value);
      }
   }
}

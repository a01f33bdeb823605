/*
 * Checks one configuration parameter's string value against the XML Schema type and facets in its
 * property descriptor, using Xerces datatype validators. A static block builds one base validator
 * per supported data type, with LONG, INTEGER, SHORT and BYTE each derived from the next wider
 * type by narrowing the inclusive bounds. validateProperty turns the descriptor's static value
 * space into a facet table, picks the type (STRING when the name is unknown), and lets validate
 * check the value. Validation failures come back as a ResponseError with a localizable message,
 * and null means the value passed.
 */
package com.vmware.cis.services.cm.service.scm;

import com.vmware.cis.cm.common.LocalizationUtil;
import com.vmware.cis.cm.common.ScmDataTypes;
import com.vmware.vim.binding.cis.cm.scm.Parameter;
import com.vmware.vim.binding.cis.cm.scm.response.ResponseError;
import com.vmware.vim.binding.cis.metadata.PropertyDescriptor;
import com.vmware.vim.binding.cis.metadata.XSFacet;
import com.vmware.vim.binding.cis.metadata.XSFacetType;
import com.vmware.vim.binding.impl.cis.cm.scm.response.ResponseErrorImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.enhydra.apache.xerces.validators.datatype.BooleanDatatypeValidator;
import org.enhydra.apache.xerces.validators.datatype.DatatypeValidator;
import org.enhydra.apache.xerces.validators.datatype.DecimalDatatypeValidator;
import org.enhydra.apache.xerces.validators.datatype.DoubleDatatypeValidator;
import org.enhydra.apache.xerces.validators.datatype.FloatDatatypeValidator;
import org.enhydra.apache.xerces.validators.datatype.InvalidDatatypeFacetException;
import org.enhydra.apache.xerces.validators.datatype.InvalidDatatypeValueException;
import org.enhydra.apache.xerces.validators.datatype.StringDatatypeValidator;

/**
 * This class is responsible for validating static spaces, but in reality it
 * checks the static space and the members of the static space for the property
 * descriptor
 */
public class StaticSpaceValidator {

   /**
    * Filled only by the static block and read by validate.
    */
   private static Map<ScmDataTypes, DatatypeValidator> baseDataTypeValidators =
         new HashMap<ScmDataTypes, DatatypeValidator>();

   private static final Log _log = LogFactory.getLog(StaticSpaceValidator.class);

   static {

      // One table is reused for each derived integer type and cleared before the bounds are put
      // in.
      Hashtable facets = new Hashtable(2);
      try {
         // Order matters: each integer type is built from the previous map entry, so DECIMAL must
         // exist before LONG, LONG before INTEGER, and so on.
         baseDataTypeValidators.put(ScmDataTypes.DECIMAL, new DecimalDatatypeValidator());
         facets.clear();
         facets.put("maxInclusive", Long.toString(Long.MAX_VALUE));
         facets.put("minInclusive", Long.toString(Long.MIN_VALUE));
         baseDataTypeValidators.put(ScmDataTypes.LONG,
               new DecimalDatatypeValidator(baseDataTypeValidators.get(ScmDataTypes.DECIMAL), facets, false));
         facets.clear();
         facets.put("maxInclusive", Integer.toString(Integer.MAX_VALUE));
         facets.put("minInclusive", Integer.toString(Integer.MIN_VALUE));
         baseDataTypeValidators.put(ScmDataTypes.INTEGER,
               new DecimalDatatypeValidator(baseDataTypeValidators.get(ScmDataTypes.LONG), facets, false));
         facets.clear();
         facets.put("maxInclusive", Short.toString(Short.MAX_VALUE));
         facets.put("minInclusive", Short.toString(Short.MIN_VALUE));
         baseDataTypeValidators.put(ScmDataTypes.SHORT,
               new DecimalDatatypeValidator(baseDataTypeValidators.get(ScmDataTypes.INTEGER), facets, false));
         facets.clear();
         // BYTE inherits every wider range and then narrows to -128..127, so for example "200" is
         // rejected while "-128" passes.
         facets.put("maxInclusive", Byte.toString(Byte.MAX_VALUE));
         facets.put("minInclusive", Byte.toString(Byte.MIN_VALUE));
         baseDataTypeValidators.put(ScmDataTypes.BYTE,
               new DecimalDatatypeValidator(baseDataTypeValidators.get(ScmDataTypes.SHORT), facets, false));
         baseDataTypeValidators.put(ScmDataTypes.DOUBLE, new DoubleDatatypeValidator());
         baseDataTypeValidators.put(ScmDataTypes.FLOAT, new FloatDatatypeValidator());
         baseDataTypeValidators.put(ScmDataTypes.STRING, new StringDatatypeValidator());
         baseDataTypeValidators.put(ScmDataTypes.BOOLEAN, new BooleanDatatypeValidator());
      } catch (Exception e) {
         // If any construction throws, the types after it are left out of the map.
         _log.error("Cannot initialize Static Validator", e);
      }
   }

   /**
    * Validates a property against it's definition
    *
    * @param pDesc A property descriptor
    * @param updateParam The UpdatedParameter we have for this property
    * @param resBundleId The resource bundle id for the error message
    *
    * @return A ResponseError describing the failure, or null if the value is valid
    */
   public static ResponseError validateProperty(PropertyDescriptor pDesc,
         Parameter updateParam, String resBundleId) {
      ResponseErrorImpl impl = null;
      // The descriptor's type name selects the data type; the parameter value is always checked as
      // a string.
      String typeName = pDesc.getType().getName();
      String value = updateParam.getValue();

      try {
         // Facets come from the descriptor's static value space; none means the plain base
         // validator is used.
         Hashtable definedFacets = getDefinedFacets(pDesc.getStaticValueSpace());
         ScmDataTypes sType = ScmDataTypes.getMember(typeName);
         // Any type name not matched by ScmDataTypes is validated as STRING.
         validate(sType != null ? sType : ScmDataTypes.STRING, value,
               definedFacets);
      }

      catch (InvalidDatatypeFacetException e) {
         // Facet errors come from the descriptor's own facets not suiting the type, not from the
         // value.
         _log.error("Invalid facet for property " + updateParam.getName() + " Error: " +
               e.getMessage());
         LocalizableMessage msg = new LocalizableMessageImpl();
         msg.setKey("cis.cm.scm.error.invalidDatatypeFacet");
         msg.setMessage("Invalid Datatype Facet");
         List<Object> args = new ArrayList<Object>();
         args.add(e.getMessage());
         // The message carries a single argument, the validator's error text.
         msg.setArg(LocalizationUtil.toLocalizableMessageArgs(args));
         impl = new ResponseErrorImpl(updateParam.getName(), msg, resBundleId);
      } catch (InvalidDatatypeValueException e) {
         _log.error("Error validating property " + updateParam.getName() + " Error: " +
               e.getMessage());
         LocalizableMessage msg = new LocalizableMessageImpl();
         msg.setKey("cis.cm.scm.error.invalidDatatypeValue");
         msg.setMessage("Invalid Datatype Value");
         List<Object> args = new ArrayList<Object>();
         // Arguments are the rejected value followed by the validator's error text, in that order.
         args.add(updateParam.getValue());
         args.add(e.getMessage());
         msg.setArg(LocalizationUtil.toLocalizableMessageArgs(args));
         impl = new ResponseErrorImpl(updateParam.getName(), msg, resBundleId);
      }
      // Still null when neither catch ran, which is how callers tell that the value is valid;
      // other exception types are not caught here.
      return impl;
   }

   /**
    * This function validates the value against the type and facets
    *
    * @param typeName The type
    * @param value The value to validate
    * @param definedFacets The facets to use for validation
    * @throws InvalidDatatypeFacetException
    * @throws InvalidDatatypeValueException
    */

   private static void validate(ScmDataTypes typeName, String value,
         Hashtable definedFacets) throws InvalidDatatypeFacetException,
      InvalidDatatypeValueException {
      DatatypeValidator baseValidator = baseDataTypeValidators.get(typeName);
      // With facets, a fresh restricted validator is built on each call with the base validator as
      // its parent, so the facets narrow what the type already accepts.
      if (definedFacets.size() > 0) {
         switch (typeName) {
            case DOUBLE:
               DoubleDatatypeValidator rDouble = new DoubleDatatypeValidator(
                     baseValidator, definedFacets, false);
               rDouble.validate(value, null);
               break;
            case FLOAT:
               FloatDatatypeValidator rFloat = new FloatDatatypeValidator(
                     baseValidator, definedFacets, false);
               rFloat.validate(value, null);
               break;
            case STRING:
               StringDatatypeValidator rString = new StringDatatypeValidator(
                     baseValidator, definedFacets, false);
               rString.validate(value, null);
               break;
            case BOOLEAN:
               BooleanDatatypeValidator rBoolean = new BooleanDatatypeValidator(
                     baseValidator, definedFacets, false);
               // The value is lower-cased with the default locale first, so "TRUE" is checked as
               // "true".
               rBoolean.validate(value.toLowerCase(Locale.getDefault()), null);
               break;
            case LONG:
            case INTEGER:
            case SHORT:
            case BYTE:
            case DECIMAL:
               // All integer types share the decimal validator class; their parent supplies the
               // type's range, so a maxInclusive facet of 10 on SHORT allows -32768..10.
               DecimalDatatypeValidator rNumber = new DecimalDatatypeValidator(
                     baseValidator, definedFacets, false);
               rNumber.validate(value, null);
               break;
         }
      } else {
         // Without facets the base validator checks the value directly, and booleans are
         // lower-cased here too.
         baseValidator.validate(typeName == ScmDataTypes.BOOLEAN
               ? value.toLowerCase(Locale.getDefault()) : value, null);
      }
   }

   /**
    * This function grabs the defined facets and returns a Hashtable with
    * facet name as the key and the value for the key
    *
    * @param facetArr An array of XSFacets
    * @return A Hashtable containing facet name and value of the facet
    */
   @SuppressWarnings("unchecked")
   private static Hashtable getDefinedFacets(XSFacet[] facetArr) {
      Hashtable definedFacets = new Hashtable();
      // A null or empty facet array gives an empty table, which makes validate skip the restricted
      // validator.
      if (facetArr != null && facetArr.length > 0) {
         for (XSFacet facet : facetArr) {
            XSFacetType facetType = facet.getType();
            // Every facet value is stored in its string form.
            String facetValue = facet.getValue().toString();
            switch (XSFacetType.XSFacetTypeChoice.valueOf(facetType.getChoice())) {
               case PATTERN:
                  // Keys are the Xerces facet names; a facet that appears twice keeps only its
                  // last value.
                  definedFacets.put("pattern", facetValue);
                  break;
               case ENUMERATION:
                  // Enumeration facets accumulate into one Vector, so facets "a" and then "b" give
                  // enumeration = [a, b].
                  Vector enums = (Vector)definedFacets.get("enumeration");
                  if (enums == null) {
                     enums = new Vector();
                  }
                  enums.add(facetValue);
                  definedFacets.put("enumeration", enums);
                  break;
               case LENGTH:
                  definedFacets.put("length", facetValue);
                  break;
               case MINLENGTH:
                  definedFacets.put("minLength", facetValue);
                  break;
               case MAXLENGTH:
                  definedFacets.put("maxLength", facetValue);
                  break;
               case TOTALDIGITS:
                  definedFacets.put("totalDigits", facetValue);
                  break;
               case FRACTIONDIGITS:
                  definedFacets.put("fractionDigits", facetValue);
                  break;
               case MININCLUSIVE:
                  definedFacets.put("minInclusive", facetValue);
                  break;
               case MINEXCLUSIVE:
                  definedFacets.put("minExclusive", facetValue);
                  break;
               case MAXINCLUSIVE:
                  definedFacets.put("maxInclusive", facetValue);
                  break;
               case MAXEXCLUSIVE:
                  definedFacets.put("maxExclusive", facetValue);
                  break;
               case WHITESPACE:
                  definedFacets.put("whiteSpace", facetValue);
                  break;
            }
         }
      }
      return definedFacets;
   }
}

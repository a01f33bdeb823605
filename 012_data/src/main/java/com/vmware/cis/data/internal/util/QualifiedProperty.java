/*
 * Holds a property name split into a resource model and a simple property. It is built either by
 * parsing a qualified name or from the two parts, with checks that both parts are non-empty.
 * Equality and hashing use the joined string form, so two instances are equal whenever they print
 * the same.
 */
package com.vmware.cis.data.internal.util;

import org.apache.commons.lang.Validate;

/**
 * A property name qualified with its resource model: "Model/property", where
 * the simple property may itself be a path ("Model/config/name").
 */
public final class QualifiedProperty {

   private static final char SEPARATOR = '/';

   private final String _resourceModel;
   private final String _simpleProperty;

   private QualifiedProperty(String resourceModel, String simpleProperty) {
      _resourceModel = resourceModel;
      _simpleProperty = simpleProperty;
   }

   /**
    * @throws IllegalArgumentException when the name is not qualified.
    */
   public static QualifiedProperty forQualifiedName(String qualifiedName) {
      Validate.isTrue(isSyntacticallyQualified(qualifiedName),
            "Property is not qualified with a resource model: " + qualifiedName);
      // The split is at the first '/', so "VirtualMachine/config/name" gives model
      // "VirtualMachine" and property "config/name".
      int separator = qualifiedName.indexOf(SEPARATOR);
      return new QualifiedProperty(qualifiedName.substring(0, separator),
            qualifiedName.substring(separator + 1));
   }

   public static QualifiedProperty forModelAndSimpleProperty(String resourceModel,
         String simpleProperty) {
      Validate.notEmpty(resourceModel, "Resource model must not be empty.");
      Validate.notEmpty(simpleProperty, "Property must not be empty.");
      // A '/' in the model would make the string form parse back differently, because parsing
      // splits at the first '/'.
      Validate.isTrue(resourceModel.indexOf(SEPARATOR) < 0,
            "Resource model must not contain '/': " + resourceModel);
      return new QualifiedProperty(resourceModel, simpleProperty);
   }

   /**
    * @return whether the name has a non-empty model part and a non-empty
    *         property part.
    */
   public static boolean isSyntacticallyQualified(String property) {
      if (property == null) {
         return false;
      }
      int separator = property.indexOf(SEPARATOR);
      // separator > 0 rejects both "/name" and -1 (no '/' at all); the upper bound rejects
      // "Model/".
      return separator > 0 && separator < property.length() - 1;
   }

   public String getResourceModel() {
      return _resourceModel;
   }

   public String getSimpleProperty() {
      return _simpleProperty;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof QualifiedProperty && toString().equals(obj.toString());
   }

   @Override
   public int hashCode() {
      return toString().hashCode();
   }

   @Override
   public String toString() {
      return _resourceModel + SEPARATOR + _simpleProperty;
   }
}

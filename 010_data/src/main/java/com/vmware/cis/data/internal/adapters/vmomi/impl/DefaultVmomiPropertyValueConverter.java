/*
 * Translates property values between the data-provider form and the VMOMI form.
 * toVmomiComparableValue prepares filter values: for the "tags" property a ManagedObjectReference
 * becomes a tagging id string, and model key or foreign key values given as global CIS id strings
 * become ManagedObjectReferences. fromVmomiResultValue goes the other way: type properties yield
 * the reference's type name, foreign keys become global CIS id strings or arrays of them, and
 * everything else passes through. Unparseable CIS ids are logged and give null, while result
 * values that are not references raise IllegalArgumentException.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.internal.adapters.tagging.InvSvcTaggingIdConverter;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vmomi.util.VmomiProperty;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.cis.CisIdConverter;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default Vmomi property value converter.
 */
public final class DefaultVmomiPropertyValueConverter implements
      VmomiPropertyValueConverter {

   private static final Logger _logger =
         LoggerFactory.getLogger(DefaultVmomiPropertyValueConverter.class);

   /**
    * Type name handed to CisIdConverter.fromGlobalCisId whenever a CIS id string is parsed into a
    * reference.
    */
   private static final String TYPE_MANAGED_OBJECT = "ManagedObject";

   private static final String PROPERTY_TAGS = "tags";

   @Override
   public Object toVmomiComparableValue(String property, Object comparableValue) {
      assert property != null;
      assert comparableValue != null;

      // Only the tags check uses the converted name; the model key and foreign key checks below
      // use the original property.
      String convertedProperty = VmomiProperty.toVmomiProperty(property);

      // Checked first, so a tags property never reaches the key conversions.
      if (isTagsProperty(convertedProperty)) {
         return convertMorComparableValueToString(comparableValue);
      }

      // A model key value may already be a reference, which is returned as is, or a CIS id string,
      // which is parsed.
      if (PropertyUtil.isModelKey(property)) {
         return convertModelKeyValue(comparableValue);
      }

      else if (VmomiProperty.isForeignKey(property)) {
         return convertForeignKeyValue(comparableValue);
      }

      // Other properties keep their value unchanged.
      return comparableValue;
   }

   @Override
   public Object fromVmomiResultValue(String property, Object resultValue,
         String serverGuid) {
      assert property != null;

      // Null is handled before any type checks, so getMor and convertToCisId never receive null.
      if (resultValue == null) {
         return null;
      }

      // The result must be a ManagedObjectReference; only its type string is returned, e.g. a
      // reference of type "VirtualMachine" yields "VirtualMachine".
      if (PropertyUtil.isType(property)) {
         ManagedObjectReference mor = getMor(resultValue);
         return mor.getType();
      }

      if (VmomiProperty.isForeignKey(property)) {
         return convertToCisId(resultValue, serverGuid);
      }

      return resultValue;
   }

   private static boolean isTagsProperty(String property) {
      assert property != null;

      return property.equals(PROPERTY_TAGS);
   }

   private static Object convertMorComparableValueToString(
         Object comparableValue) {
      assert comparableValue != null;

      if (!(comparableValue instanceof ManagedObjectReference)) {
         return comparableValue;
      }

      return InvSvcTaggingIdConverter
            .taggingMorToId((ManagedObjectReference) comparableValue);
   }

   private static ManagedObjectReference convertForeignKeyValue(
         Object comparableValue) {
      assert comparableValue != null;
      // Unlike model keys, foreign key comparisons accept only strings; a reference here fails
      // with IllegalArgumentException.
      Validate
            .isTrue(comparableValue instanceof String,
                    "When the property '@moId' is used, the identifier have to be represented in string format.");

      ManagedObjectReference mor = null;
      try {
         // A string that cannot be parsed is logged at warn level and yields null instead of
         // failing the query.
         mor = CisIdConverter.fromGlobalCisId((String) comparableValue,
                                              TYPE_MANAGED_OBJECT);
      } catch (IllegalArgumentException iae) {
         // mor could not be resolved
         _logger.warn("Error has occurred while converting foreign key comparable value",
                      iae);
      }

      return mor;
   }

   private static ManagedObjectReference convertModelKeyValue(
         Object comparableValue) {
      assert comparableValue != null;

      if (comparableValue instanceof ManagedObjectReference) {
         return (ManagedObjectReference) comparableValue;
      }

      // Only checked by assert; with assertions disabled, a value of another type fails at the
      // cast below with ClassCastException.
      assert (comparableValue instanceof String);

      ManagedObjectReference mor = null;
      try {
         // Convert the global CIS id directly to a mor.
         mor = CisIdConverter.fromGlobalCisId((String) comparableValue,
                                              TYPE_MANAGED_OBJECT);
      } catch (IllegalArgumentException iae) {
         // mor could not be resolved
         _logger.warn("Error has occurred while converting model key comparable value",
                      iae);
      }

      return mor;
   }

   /**
    * A reference's own server GUID is preferred over the serverGuid argument, which is used only
    * when the reference carries none.
    */
   private static Object convertToCisId(Object vmomiValue, String serverGuid) {
      assert vmomiValue != null;

      // If value is array.
      if (vmomiValue instanceof ManagedObjectReference[]) {
         // Each array element is converted in order, using the server GUID stored on that
         // element's reference, or the given one when the reference has none.
         ManagedObjectReference[] mors = (ManagedObjectReference[]) vmomiValue;

         // The output has the same length and order as the input, so an empty array yields an
         // empty array.
         String[] cisIds = new String[mors.length];

         int i = 0;
         for (ManagedObjectReference mor : mors) {
            String cisId = CisIdConverter.toGlobalCisId(mor,
                  mor.getServerGuid() != null ? mor.getServerGuid() : serverGuid);
            cisIds[i++] = cisId;
         }
         return cisIds;
      }

      ManagedObjectReference mor = getMor(vmomiValue);
      String cisId = CisIdConverter.toGlobalCisId(mor,
            mor.getServerGuid() != null ? mor.getServerGuid() : serverGuid);

      return cisId;
   }

   private static ManagedObjectReference getMor(Object vmomiValue) {
      assert vmomiValue != null;

      // Any other value, such as a String or an array, is rejected with a message naming its
      // class.
      if (!(vmomiValue instanceof ManagedObjectReference)) {
         throw new IllegalArgumentException(
               String.format("VMOMI ResourceItem contains invalid model key value of class %s",
                             vmomiValue.getClass().getCanonicalName()));
      }

      return (ManagedObjectReference) vmomiValue;
   }
}

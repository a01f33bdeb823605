package com.vmware.cis.data.legacysvc.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Parses property paths into their resource type and property name.
 */
public class PropertyUtil {

   /**
    * The character used to separate nested property names in EVDATIX1
    * property paths.
    */
   private static final char VISE_API_VC_PROPERTY_PATH_DELIMITER = '.';

   /**
    * The character used to separate the resource type from the property
    * name, and nested property names, in EVDATIX2 property paths.
    */
   private static final char EVDATIX2_API_VC_PROPERTY_PATH_DELIMITER = '/';

   /**
    * Unescaped delimiter used to separate the path properties
    */
   public final static String PROPERTY_DELIMITER = "/";

   /**
    * Maps EVDATIX2 model types to the type under which their properties are
    * provided.
    */
   private static final Map<String, String> EVDATIX2_TYPE_BY_MODEL =
      new ImmutableMap.Builder<String, String>()

      // content.library
      .put("com.vmware.content.LibraryModel", "com.vmware.content.Library")

      // content.type.ovf
      .put("com.vmware.content.library.ItemModel", "com.vmware.content.library.Item")
      .put("com.vmware.content.type.ovf.OvfTemplate", "com.vmware.content.library.Item")

      // vcenter.vm_template
      .put("com.vmware.vcenter.vm_template.LibraryItems.Info", "com.vmware.content.library.Item")
      .build();

   /**
    * Splits a property path into the corresponding PropertyInfo record.
    * For EVDATIX1 types the nested property name delimiters are converted
    * to '.'. For mapped EVDATIX2 model types the mapped type is used together
    * with the whole property path. Otherwise only the property path is
    * passed on.
    *
    * @param propertyPath the property path; must not be null
    * @return the parsed property info
    */
   public static PropertyInfo getPropertyInfo(String propertyPath)
   {

      String type = null;
      String propertyName = null;

      // Property path needs to be split into its type and property names
      int vcPropertyDelimiterIndex =
         propertyPath.indexOf(String.valueOf(EVDATIX2_API_VC_PROPERTY_PATH_DELIMITER));

      // In case no delimiter is present, the whole input is parsed as property name
      if (vcPropertyDelimiterIndex == -1) {
         propertyName = propertyPath;
      } else {
         type = propertyPath.substring(0, vcPropertyDelimiterIndex);
         // Only the first '/' splits; later ones stay in the name, so "VirtualMachine/config/name"
         // gives type "VirtualMachine" and name "config/name".
         propertyName = propertyPath.substring(vcPropertyDelimiterIndex + 1);
      }

      // EVDATIX1 property names use '.' as nested property delimiter
      if (isEvdatix1Resource(type)) {
         // The name is converted to "config.name", while the type keeps no delimiter at all.
         return new PropertyInfo(type, propertyName.replace(
            EVDATIX2_API_VC_PROPERTY_PATH_DELIMITER,
            VISE_API_VC_PROPERTY_PATH_DELIMITER));
      }

      // If type is found within the Model to Type map, then it is replaced
      // by the mapped type.
      String systemType = EVDATIX2_TYPE_BY_MODEL.get(type);
      if (systemType == null) {
         // Unmapped EVDATIX2 types and paths without a delimiter (null type) are passed on unchanged
         // as a single path.
         return new PropertyInfo(propertyPath);
      }

      // The whole original path, including the model type prefix, is kept as the property name.
      // For example, "com.vmware.content.LibraryModel/name" becomes type
      // "com.vmware.content.Library" with name "com.vmware.content.LibraryModel/name".
      return new PropertyInfo(systemType, propertyPath);
   }

   /**
    * Checks whether a type is of EVDATIX1 resource type.
    * EVDATIX1 resource names do not include "." while EVDATIX2 resource names
    * do contain the "." character as a part of the resource's package name.
    *
    * @param type the resource type, may be null
    * @return true if the type is not null and contains no "."
    */
   public static boolean isEvdatix1Resource(String type)
   {
      // A null type means the path had no '/', so it is never treated as EVDATIX1 and its name is
      // not rewritten.
      if (type == null) {
         return false;
      }

      boolean result =
         !type.contains(String.valueOf(VISE_API_VC_PROPERTY_PATH_DELIMITER));

      return result;
   }
}

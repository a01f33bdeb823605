/*
 * Builds a map from display name to typed value out of a license's extended attributes. A fixed
 * table of implicit attributes is merged with the attributes named in dataExport, and dataExport
 * entries replace same-named ones. Each table entry pairs a display name with a type code. Only
 * attributes present in the input are exported, each converted by its type code, in the order of
 * the merged table.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors;

import com.vmware.cis.license.common.misc.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PropertiesProcessor {
   public static final String DELIMITER_ITEM_PROPERTIES = ":";
   public static final String DELIMITER_DATA_EXPORT_ITEMS = ",";

   /**
    * Type codes used by the implicit table and by dataExport items; convertValue returns null for
    * a code that matches none of them.
    */
   public static final String DLF_ATR_TYPE_INT32 = "d";
   public static final String DLF_ATR_TYPE_INT64 = "ld";
   public static final String DLF_ATR_TYPE_STRING = "s";
   public static final String DLF_ATR_TYPE_FLOAT = "f";
   public static final String DLF_ATR_TYPE_DOUBLE = "L";
   public static final String DLF_ATR_TYPE_MEMORY = "m";

   /**
    * Nothing here catches parse errors, so a value that does not fit its type, such as "abc" with
    * code "d", propagates a NumberFormatException to the caller.
    */
   public Map<String, Object> getProperties(Map<String, String> extendedAttributes) {
      Map<String, Pair<String, String>> attributesToExport = new LinkedHashMap<String, Pair<String, String>>();

      Map<String, Pair<String, String>> implicitAttributesToExport = getImplicitAttributesToExport();
      attributesToExport.putAll(implicitAttributesToExport);

      String value = extendedAttributes.get("dataExport");
      if (value != null) {
         Map<String, Pair<String, String>> explicitAttributesToExport = getExplicitAttributesToExport(value);
         // Only latter entries override earlier. See javadoc for putAll.
         // Values defined in dataExport will have precedence over values
         // defined in other attributes
         attributesToExport.putAll(explicitAttributesToExport);
      }

      Map<String, Object> propertiesToExport = new LinkedHashMap<String, Object>();
      // An attribute absent from the input is skipped, while one with an unknown type code is
      // exported with a null value.
      for (String attributeName : attributesToExport.keySet()) {
         Pair<String, String> attributeDisplayInfo = attributesToExport.get(attributeName);
         String extendedAttributeValue = extendedAttributes.get(attributeName);
         if (extendedAttributeValue != null) {
            Object result = convertValue(extendedAttributeValue, attributeDisplayInfo.getSecond());
            propertiesToExport.put(attributeDisplayInfo.getFirst(), result);
         }
      }

      return propertiesToExport;
   }

   static Map<String, Pair<String, String>> getImplicitAttributesToExport() {
      Map<String, Pair<String, String>> attributesToExport = new LinkedHashMap<String, Pair<String, String>>();

      // Keys are input attribute names; the pair holds the exported name and the type code. Only
      // the two RAM entries get a display name with different case.
      attributesToExport.put("MaxRamPerCpu", new Pair<String, String>("maxRamPerCpu", DLF_ATR_TYPE_STRING));
      attributesToExport.put("MinRamPerCpu", new Pair<String, String>("minRamPerCpu", DLF_ATR_TYPE_STRING));
      attributesToExport.put("vram", new Pair<String, String>("vram", DLF_ATR_TYPE_STRING));
      attributesToExport.put("allowedHostEditions", new Pair<String, String>("allowedHostEditions",
         DLF_ATR_TYPE_STRING));
      attributesToExport.put("disallowedHostEditions", new Pair<String, String>("disallowedHostEditions",
         DLF_ATR_TYPE_STRING));
      attributesToExport.put("suiteLicense", new Pair<String, String>("suiteLicense", DLF_ATR_TYPE_STRING));
      attributesToExport.put("eoem", new Pair<String, String>("eoem", DLF_ATR_TYPE_STRING));
      attributesToExport.put("nonassignable", new Pair<String, String>("nonassignable", DLF_ATR_TYPE_INT32));
      attributesToExport.put("ne", new Pair<String, String>("ne", DLF_ATR_TYPE_INT32));
      attributesToExport.put("se", new Pair<String, String>("se", DLF_ATR_TYPE_INT32));
      attributesToExport.put("maxHOST", new Pair<String, String>("maxHOST", DLF_ATR_TYPE_INT32));
      // With the memory code, "4t" exports as 4096 and "32g" stays 32.
      attributesToExport.put("maxVRAM", new Pair<String, String>("maxVRAM", DLF_ATR_TYPE_MEMORY));
      attributesToExport.put("vmVRAMCap", new Pair<String, String>("vmVRAMCap", DLF_ATR_TYPE_MEMORY));

      return attributesToExport;
   }

   static Map<String, Pair<String, String>> getExplicitAttributesToExport(String dataExportValue) {
      Map<String, Pair<String, String>> attributesToExport = new LinkedHashMap<String, Pair<String, String>>();

      // Example: dataExport "foo,bar:ld" gives foo mapped to (foo, s) and bar mapped to (bar, ld).
      StringTokenizer itemsTokenizer = new StringTokenizer(dataExportValue, DELIMITER_DATA_EXPORT_ITEMS);

      while (itemsTokenizer.hasMoreTokens()) {
         String dataExportItem = itemsTokenizer.nextToken();
         StringTokenizer itemPropertiesTokenizer =
            new StringTokenizer(dataExportItem, DELIMITER_ITEM_PROPERTIES);

         String itemName = null;
         String itemDisplayName = null;
         String itemType = null;

         // Empty fields collapse, so "bar::ld" counts as two tokens.
         if (itemPropertiesTokenizer.countTokens() == 1) {
            itemName = itemPropertiesTokenizer.nextToken();
            itemDisplayName = itemName;
            itemType = DLF_ATR_TYPE_STRING;
         } else if (itemPropertiesTokenizer.countTokens() == 2) {
            itemName = itemPropertiesTokenizer.nextToken();
            itemDisplayName = itemName;
            itemType = itemPropertiesTokenizer.nextToken();
         }

         // Items with three or more fields set nothing and are dropped without notice; here the
         // display name always equals the item name.
         if ((itemName != null) && (itemDisplayName != null) && (itemType != null)) {
            attributesToExport.put(itemName, new Pair<String, String>(itemDisplayName, itemType));
         }
      }

      return attributesToExport;
   }

   /**
    * The generic return type lets callers assign the result without a cast. The result is an
    * Integer, Long, String, Float or Double, or null for an unknown code.
    */
   static <T> T convertValue(String value, String valueType) {
      Object result = null;
      if (DLF_ATR_TYPE_INT32.equals(valueType)) {
         result = Integer.parseInt(value);
      } else if (DLF_ATR_TYPE_INT64.equals(valueType)) {
         result = Long.parseLong(value);
      } else if (DLF_ATR_TYPE_STRING.equals(valueType)) {
         result = value;
      } else if (DLF_ATR_TYPE_FLOAT.equals(valueType)) {
         result = Float.parseFloat(value);
      } else if (DLF_ATR_TYPE_DOUBLE.equals(valueType)) {
         result = Double.parseDouble(value);
      } else if (DLF_ATR_TYPE_MEMORY.equals(valueType)) {
         // Examples: "16g" gives Integer 16, "2t" gives Long 2048 and "512" gives Integer 512.
         // Only the t branch returns a Long.
         if (value.endsWith("g")) {
            value = value.substring(0, value.length() - 1);
            result = Integer.valueOf(value);
         } else if (value.endsWith("t")) {
            value = value.substring(0, value.length() - 1);
            result = Long.valueOf(value) * 1024;
         } else {
            result = Integer.valueOf(value);
         }
      }

      @SuppressWarnings("unchecked")
      T resultCasted = (T) result;
      return resultCasted;
   }
}

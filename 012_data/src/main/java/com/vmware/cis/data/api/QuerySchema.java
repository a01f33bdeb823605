/*
 * Describes which resource models a provider serves and, per model, which properties exist and
 * whether filters may use them. forModels copies a ready model map, while forProperties splits
 * qualified "Model/property" names and groups them into ModelInfo instances. Every map is wrapped
 * read-only and keeps insertion order, and equality is by value down to each PropertyInfo.
 */
package com.vmware.cis.data.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.Validate;

/**
 * The resource models a provider serves, each with its properties and whether
 * a filter may use them.
 */
public final class QuerySchema {

   /**
    * Type of a property value, as far as filtering needs to know it.
    */
   public enum PropertyType {
      STRING, ID, BOOLEAN, STRUCT, KEY_VALUE
   }

   /**
    * Describes one property of a model.
    */
   public static final class PropertyInfo {

      /**
       * One shared instance serves every non-filterable property; since equals compares fields,
       * sharing it changes no comparison.
       */
      private static final PropertyInfo NON_FILTERABLE = new PropertyInfo(false, null);

      private final boolean _filterable;
      private final PropertyType _type;

      private PropertyInfo(boolean filterable, PropertyType type) {
         _filterable = filterable;
         _type = type;
      }

      /**
       * A filterable property needs a type, so null is rejected here; together with the private
       * constructor this keeps getType null only for non-filterable properties.
       */
      public static PropertyInfo forFilterableProperty(PropertyType type) {
         Validate.notNull(type);
         return new PropertyInfo(true, type);
      }

      public static PropertyInfo forNonFilterableProperty() {
         return NON_FILTERABLE;
      }

      public boolean getFilterable() {
         return _filterable;
      }

      /**
       * @return the type of a filterable property, null for a non-filterable one.
       */
      public PropertyType getType() {
         return _type;
      }

      @Override
      public boolean equals(Object obj) {
         if (!(obj instanceof PropertyInfo)) {
            return false;
         }
         PropertyInfo other = (PropertyInfo) obj;
         return _filterable == other._filterable && _type == other._type;
      }

      @Override
      public int hashCode() {
         return Objects.hash(_filterable, _type);
      }

      @Override
      public String toString() {
         return _filterable ? "filterable " + _type : "non-filterable";
      }
   }

   /**
    * The properties of one model, by simple (unqualified) name.
    */
   public static final class ModelInfo {

      private final Map<String, PropertyInfo> _properties;

      public ModelInfo(Map<String, PropertyInfo> properties) {
         Validate.notNull(properties);
         // Copied into a LinkedHashMap before wrapping, so the caller's later edits don't show
         // through and iteration keeps the source map's order.
         _properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
      }

      public Map<String, PropertyInfo> getProperties() {
         return _properties;
      }

      @Override
      public boolean equals(Object obj) {
         return obj instanceof ModelInfo && _properties.equals(((ModelInfo) obj)._properties);
      }

      @Override
      public int hashCode() {
         return _properties.hashCode();
      }

      @Override
      public String toString() {
         return _properties.toString();
      }
   }

   private final Map<String, ModelInfo> _models;

   private QuerySchema(Map<String, ModelInfo> models) {
      // Wraps without copying; both factories pass a freshly built map, so no outside reference
      // can change it.
      _models = Collections.unmodifiableMap(models);
   }

   /**
    * @param models model info by model name.
    */
   public static QuerySchema forModels(Map<String, ModelInfo> models) {
      Validate.notNull(models);
      return new QuerySchema(new LinkedHashMap<>(models));
   }

   /**
    * @param properties property info by qualified property name
    *        ("Model/property"); the properties are grouped by model.
    */
   public static QuerySchema forProperties(Map<String, PropertyInfo> properties) {
      Validate.notNull(properties);
      Map<String, Map<String, PropertyInfo>> byModel = new LinkedHashMap<>();
      for (Map.Entry<String, PropertyInfo> entry : properties.entrySet()) {
         String qualified = entry.getKey();
         // Splits at the first slash: "VM/config/name" gives model "VM" and property
         // "config/name".
         int slash = qualified.indexOf('/');
         // Rejects names with no slash, a leading slash or a trailing slash: "/name" has slash 0,
         // and "VM/" has slash 2, equal to its length minus one, so both fail.
         Validate.isTrue(slash > 0 && slash < qualified.length() - 1,
               "Property name is not qualified with a model: " + qualified);
         // Creates the model's map on first sight, so models appear in the order of their first
         // property.
         byModel.computeIfAbsent(qualified.substring(0, slash), m -> new LinkedHashMap<>())
               .put(qualified.substring(slash + 1), entry.getValue());
      }
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      // A second pass wraps each grouped map in a ModelInfo, which copies it again.
      for (Map.Entry<String, Map<String, PropertyInfo>> entry : byModel.entrySet()) {
         models.put(entry.getKey(), new ModelInfo(entry.getValue()));
      }
      return new QuerySchema(models);
   }

   public Map<String, ModelInfo> getModels() {
      return _models;
   }

   @Override
   public boolean equals(Object obj) {
      // Value equality: schemas from either factory match when models and properties agree, and
      // map equality ignores insertion order.
      return obj instanceof QuerySchema && _models.equals(((QuerySchema) obj)._models);
   }

   @Override
   public int hashCode() {
      return _models.hashCode();
   }

   @Override
   public String toString() {
      return "QuerySchema" + _models;
   }
}

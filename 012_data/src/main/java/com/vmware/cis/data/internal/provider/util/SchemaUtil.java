package com.vmware.cis.data.internal.provider.util;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.internal.util.QualifiedProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Lookups in and merging of {@link QuerySchema}s.
 */
public final class SchemaUtil {

   private SchemaUtil() {
   }

   /**
    * @return the info of the property in the schema, or null when the schema
    *         has no such model or property
    */
   public static PropertyInfo getPropertyInfoForQualifiedName(QuerySchema schema,
         QualifiedProperty property) {
      Validate.notNull(schema);
      Validate.notNull(property);
      ModelInfo model = schema.getModels().get(property.getResourceModel());
      if (model == null) {
         return null;
      }
      return model.getProperties().get(property.getSimpleProperty());
   }

   /**
    * @param qualifiedName "Model/property"
    * @return the info of the property in the schema, or null
    */
   public static PropertyInfo getPropertyInfoForQualifiedName(QuerySchema schema,
         String qualifiedName) {
      return getPropertyInfoForQualifiedName(schema,
            QualifiedProperty.forQualifiedName(qualifiedName));
   }

   /**
    * Unites two schemas: the models of both, a model in both with the
    * properties of both. Where both describe a property, the first wins.
    */
   public static QuerySchema merge(QuerySchema first, QuerySchema second) {
      Validate.notNull(first);
      Validate.notNull(second);
      Map<String, Map<String, PropertyInfo>> props = new LinkedHashMap<>();
      addModels(props, second);
      addModels(props, first);
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      for (Map.Entry<String, Map<String, PropertyInfo>> entry : props.entrySet()) {
         models.put(entry.getKey(), new ModelInfo(entry.getValue()));
      }
      return QuerySchema.forModels(models);
   }

   private static void addModels(Map<String, Map<String, PropertyInfo>> props,
         QuerySchema schema) {
      for (Map.Entry<String, ModelInfo> model : schema.getModels().entrySet()) {
         props.computeIfAbsent(model.getKey(), m -> new LinkedHashMap<>())
               .putAll(model.getValue().getProperties());
      }
   }
}

// Stand-in for the data provider API a vAPI service serves over its resources (outside code): "com.vmware.cis.data.provider.resource_model" and "...metadata.schema" over an in-memory inventory.
package com.vmware.vapi.standin;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vim.query.server.VcInventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves queries and the schema of the inventory's models. Register it under both service ids
 * ({@link #QUERY_SERVICE}, {@link #SCHEMA_SERVICE}) of a {@link VapiHttpServer}. Values travel as
 * strings, integers, doubles, booleans and lists; every property is filterable as a string.
 */
public final class InventoryDataProviderService implements ApiProvider {
   public static final String QUERY_SERVICE = "com.vmware.cis.data.provider.resource_model";
   public static final String SCHEMA_SERVICE = "com.vmware.cis.data.provider.metadata.schema";

   private final VcInventory _inventory;

   public InventoryDataProviderService(VcInventory inventory) {
      _inventory = inventory;
   }

   @Override
   public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
         AsyncHandle<MethodResult> asyncHandle) {
      if (QUERY_SERVICE.equals(serviceId) && "query".equals(operationId)) {
         asyncHandle.setResult(MethodResult.newResult(
               query((StructValue) ((StructValue) input).getField("query_spec"))));
      } else if (SCHEMA_SERVICE.equals(serviceId) && "get".equals(operationId)) {
         asyncHandle.setResult(MethodResult.newResult(schema()));
      } else {
         asyncHandle.setResult(MethodResult.newErrorResult(
               new ErrorValue("com.vmware.vapi.std.errors.operation_not_found")));
      }
   }

   private DataValue query(StructValue spec) {
      List<String> properties = strings(spec.getField("properties"));
      List<VcInventory.Condition> conditions = new ArrayList<>();
      boolean or = false;
      Object filter = java(spec.getOptional("filter"));
      if (filter != null) {
         StructValue f = (StructValue) filter;
         or = "OR".equals(java(f.getField("operator")));
         for (DataValue p : (ListValue) f.getField("criteria")) {
            StructValue predicate = (StructValue) p;
            Object list = java(predicate.getOptional("comparable_list"));
            conditions.add(new VcInventory.Condition(
                  (String) java(predicate.getField("property")),
                  VcInventory.Operator.valueOf((String) java(predicate.getField("operator"))),
                  list != null ? list : java(predicate.getOptional("comparable_value")),
                  Boolean.TRUE.equals(java(predicate.getOptional("ignore_case"))),
                  (String) java(predicate.getOptional("array_operator"))));
         }
      }
      List<VcInventory.Sort> sort = new ArrayList<>();
      Object criteria = java(spec.getOptional("sort_criteria"));
      if (criteria != null) {
         for (Object c : (List<?>) criteria) {
            StructValue criterion = (StructValue) c;
            sort.add(new VcInventory.Sort((String) java(criterion.getField("property")),
                  "DESCENDING".equals(java(criterion.getField("sort_direction"))),
                  Boolean.TRUE.equals(java(criterion.getOptional("ignore_case")))));
         }
      }
      Object offset = java(spec.getOptional("offset"));
      Object limit = java(spec.getOptional("limit"));
      VcInventory.Result result = _inventory.query(strings(spec.getField("resource_models")),
            properties, conditions, or, sort, offset != null ? ((Long) offset).intValue() : 0,
            limit != null ? ((Long) limit).intValue() : -1,
            Boolean.TRUE.equals(java(spec.getOptional("return_total_count"))));

      ListValue items = new ListValue();
      for (Object[] values : result.values) {
         ListValue propertyValues = new ListValue();
         for (Object value : values) {
            propertyValues.add(value == null ? new OptionalValue() : new OptionalValue(data(value)));
         }
         StructValue item = new StructValue(QUERY_SERVICE + ".resource_item");
         item.setField("property_values", propertyValues);
         items.add(item);
      }
      StructValue resultSet = new StructValue(QUERY_SERVICE + ".result_set");
      resultSet.setField("properties", data(properties));
      resultSet.setField("items", items);
      resultSet.setField("total_count", result.totalCount == null ? new OptionalValue()
            : new OptionalValue(new IntegerValue(result.totalCount)));
      return resultSet;
   }

   private DataValue schema() {
      ListValue models = new ListValue();
      for (Map.Entry<String, Set<String>> model : _inventory.getModels().entrySet()) {
         ListValue properties = new ListValue();
         for (String property : model.getValue()) {
            StructValue info = new StructValue(SCHEMA_SERVICE + ".property_info");
            info.setField("filterable", new OptionalValue(new BooleanValue(true)));
            info.setField("type", new OptionalValue(new StringValue("STRING")));
            properties.add(entry(property, info));
         }
         StructValue modelInfo = new StructValue(SCHEMA_SERVICE + ".model_info");
         modelInfo.setField("properties", properties);
         models.add(entry(model.getKey(), modelInfo));
      }
      StructValue schema = new StructValue(SCHEMA_SERVICE + ".schema_info");
      schema.setField("models", models);
      return schema;
   }

   private static StructValue entry(String key, DataValue value) {
      StructValue entry = new StructValue("map-entry");
      entry.setField("key", new StringValue(key));
      entry.setField("value", value);
      return entry;
   }

   @SuppressWarnings("unchecked")
   private static List<String> strings(DataValue value) {
      return (List<String>) java(value);
   }

   /** The Java value of a data value (structures stay as they are). */
   private static Object java(DataValue value) {
      if (value instanceof OptionalValue) {
         return ((OptionalValue) value).isSet() ? java(((OptionalValue) value).getValue()) : null;
      }
      if (value instanceof StringValue) {
         return ((StringValue) value).getValue();
      }
      if (value instanceof IntegerValue) {
         return ((IntegerValue) value).getValue();
      }
      if (value instanceof DoubleValue) {
         return ((DoubleValue) value).getValue();
      }
      if (value instanceof BooleanValue) {
         return ((BooleanValue) value).getValue();
      }
      if (value instanceof ListValue) {
         List<Object> list = new ArrayList<>();
         for (DataValue element : (ListValue) value) {
            list.add(java(element));
         }
         return list;
      }
      return value;
   }

   private static DataValue data(Object value) {
      if (value instanceof DataValue) {
         return (DataValue) value;
      }
      if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
         return new IntegerValue(((Number) value).longValue());
      }
      if (value instanceof Number) {
         return new DoubleValue(((Number) value).doubleValue());
      }
      if (value instanceof Boolean) {
         return new BooleanValue((Boolean) value);
      }
      if (value instanceof Collection || value instanceof Object[]) {
         ListValue list = new ListValue();
         for (Object element : value instanceof Collection ? (Collection<?>) value
               : java.util.Arrays.asList((Object[]) value)) {
            list.add(data(element));
         }
         return list;
      }
      return new StringValue(String.valueOf(value));
   }
}

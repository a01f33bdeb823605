/*
 * Converts a core ResultSet into one of two client result forms. The first is the resource-model
 * ResultSet, which carries typed resource ids. The second is the retrieve ResultSet, which carries
 * its property list and optional values. Both walk the core items in order and send every value
 * through toDataValue, which dispatches on the Java type and recurses into collections, arrays and
 * data objects. Anything not matched earlier falls to toStruct, which reads public getters
 * reflectively and takes the structure name from the EVDATIX type map. Total counts are copied
 * only when the core result carries one.
 */
package com.vmware.cis.data.service.converter;

import com.vmware.cis.data.ResourceModelTypes;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.std.OptionalDynamicValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Turns a core result into the client's {@link ResourceModelTypes.ResultSet}. Each item is
 * identified by its model key (a managed object reference gives its type and value) and carries
 * one value per selected property. Primitive values become the matching data values, arrays and
 * collections lists, managed object references typed ids, and other data objects structures named
 * by their type in the EVDATIX context, holding the properties their getters give.
 */
public final class ResponseConverter {

   /**
    * Structure name given to managed object references nested inside values; the structure has the
    * fields "type" and "id".
    */
   private static final String TYPED_ID = "com.vmware.cis.data.resource_model.typed_ID";

   /**
    * Read only by toStruct, to look up the wire name of a data object's type.
    */
   private final VmodlContext _evdatixContext;

   /**
    * @param vimVersion
    *           the client's version class; the stand-in type map has one version of each type,
    *           so it does not change how values are written
    */
   public ResponseConverter(VmodlContext evdatixContext, Class<?> vimVersion) {
      // Both arguments must be non-null; Validate.notNull throws NullPointerException otherwise.
      Validate.notNull(evdatixContext);
      Validate.notNull(vimVersion);
      _evdatixContext = evdatixContext;
   }

   public ResourceModelTypes.ResultSet toVapiResponse(ResultSet coreResult) {
      List<ResourceModelTypes.ResourceItem> items = new ArrayList<>();
      for (ResourceItem coreItem : coreResult.getItems()) {
         List<ResourceModelTypes.PropertyValue> values = new ArrayList<>();
         // Values are paired with property names by position, so the i-th value of each item
         // belongs to the i-th selected property.
         for (int i = 0; i < coreResult.getProperties().size(); i++) {
            ResourceModelTypes.PropertyValue value = new ResourceModelTypes.PropertyValue();
            value.setProperty(coreResult.getProperties().get(i));
            value.setValue(toDataValue(coreItem.get(i)));
            values.add(value);
         }
         ResourceModelTypes.ResourceItem item = new ResourceModelTypes.ResourceItem();
         // Each item's model key becomes its resource id through toTypedId.
         item.setResourceId(toTypedId(coreItem.getKey()));
         item.setPropertyValues(values);
         items.add(item);
      }
      ResourceModelTypes.ResultSet result = new ResourceModelTypes.ResultSet();
      result.setItems(items);
      if (coreResult.getTotalCount() != null) {
         result.setTotalItemCount(coreResult.getTotalCount().longValue());
      }
      return result;
   }

   /**
    * @return the result of a retrieve query: the properties, each item's values (unset where an
    *         item has none) and the total count, if it was asked for
    */
   public com.vmware.cis.data.ResultSet toRetrieveResponse(ResultSet coreResult) {
      List<com.vmware.cis.data.ResourceItem> items = new ArrayList<>();
      for (ResourceItem coreItem : coreResult.getItems()) {
         List<OptionalDynamicValue> values = new ArrayList<>();
         // A null property value becomes an unset OptionalDynamicValue rather than an empty
         // OptionalValue. Retrieve items carry no resource id.
         for (Object value : coreItem.getPropertyValues()) {
            values.add(new OptionalDynamicValue(value == null ? null : toDataValue(value)));
         }
         com.vmware.cis.data.ResourceItem item = new com.vmware.cis.data.ResourceItem();
         item.setPropertyValues(values);
         items.add(item);
      }
      com.vmware.cis.data.ResultSet result = new com.vmware.cis.data.ResultSet();
      // The property list is copied into a new ArrayList, so the response does not share the core
      // result's list.
      result.setProperties(new ArrayList<>(coreResult.getProperties()));
      result.setItems(items);
      if (coreResult.getTotalCount() != null) {
         result.setTotalCount(coreResult.getTotalCount().longValue());
      }
      return result;
   }

   /**
    * A managed object reference gives its type and value. Any other key uses its class simple name
    * and String.valueOf: a Long key 42 gives type "Long" and id "42", and a null key gives a null
    * type and the id "null".
    */
   private static ResourceModelTypes.TypedID toTypedId(Object key) {
      ResourceModelTypes.TypedID id = new ResourceModelTypes.TypedID();
      if (key instanceof ManagedObjectReference) {
         id.setType(((ManagedObjectReference) key).getType());
         id.setId(((ManagedObjectReference) key).getValue());
      } else {
         id.setType(key == null ? null : key.getClass().getSimpleName());
         id.setId(String.valueOf(key));
      }
      return id;
   }

   /**
    * The order of the checks matters. Float and Double are tested before the general Number
    * branch, so 2.5 stays DoubleValue 2.5 while Integer 7 becomes IntegerValue 7. Any other
    * Number, such as a BigDecimal, goes through longValue.
    */
   private DataValue toDataValue(Object value) {
      if (value == null) {
         return new OptionalValue();
      } else if (value instanceof String || value instanceof Enum || value instanceof Character) {
         return new StringValue(value.toString());
      } else if (value instanceof Boolean) {
         return new BooleanValue((Boolean) value);
      } else if (value instanceof Float || value instanceof Double) {
         return new DoubleValue(((Number) value).doubleValue());
      } else if (value instanceof Number) {
         return new IntegerValue(((Number) value).longValue());
      } else if (value instanceof Date) {
         // Dates and calendars are written as ISO-8601 UTC text from Instant.toString.
         return new StringValue(((Date) value).toInstant().toString());
      } else if (value instanceof java.util.Calendar) {
         return new StringValue(((java.util.Calendar) value).toInstant().toString());
      } else if (value instanceof ManagedObjectReference) {
         ResourceModelTypes.TypedID id = toTypedId(value);
         StructValue struct = new StructValue(TYPED_ID);
         struct.setField("type", new StringValue(id.getType()));
         struct.setField("id", new StringValue(id.getId()));
         return struct;
      } else if (value instanceof Collection) {
         ListValue list = new ListValue();
         for (Object element : (Collection<?>) value) {
            list.add(toDataValue(element));
         }
         return list;
      } else if (value.getClass().isArray()) {
         ListValue list = new ListValue();
         for (int i = 0; i < Array.getLength(value); i++) {
            list.add(toDataValue(Array.get(value, i)));
         }
         return list;
      }
      return toStruct(value);
   }

   /**
    * Builds a structure from a data object's public, non-static, no-argument getters. Object's own
    * getters, such as getClass, are skipped. Every getter result is converted recursively by
    * toDataValue.
    */
   private StructValue toStruct(Object dataObject) {
      VmodlType type = _evdatixContext.getEvdatixTypeMap().getEvdatixType(dataObject.getClass());
      // When the type map has no entry for the class, the structure is named by the class simple
      // name.
      StructValue struct = new StructValue(type != null ? type.getWsdlName()
            : dataObject.getClass().getSimpleName());
      for (Method getter : dataObject.getClass().getMethods()) {
         String name = getter.getName();
         if (getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())
               || getter.getDeclaringClass() == Object.class
               || !(name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
            continue;
         }
         // The prefix is stripped and the first letter lowercased, so getPowerState gives
         // "powerState" and isTemplate gives "template".
         String field = name.startsWith("get") ? name.substring(3) : name.substring(2);
         field = Character.toLowerCase(field.charAt(0)) + field.substring(1);
         try {
            struct.setField(field, toDataValue(getter.invoke(dataObject)));
         } catch (ReflectiveOperationException e) {
            // A failing getter aborts the whole conversion; the cause is kept inside the
            // IllegalStateException.
            throw new IllegalStateException("Cannot read " + field + " of " + dataObject.getClass(), e);
         }
      }
      return struct;
   }
}

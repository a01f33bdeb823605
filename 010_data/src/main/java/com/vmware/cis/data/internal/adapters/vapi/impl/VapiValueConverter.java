package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.vapi.data.BlobValue;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.SecretValue;
import com.vmware.vapi.data.StringValue;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts between vAPI data values and plain Java values: strings, longs, doubles, booleans,
 * lists; structures stay data values.
 */
public final class VapiValueConverter {

   private VapiValueConverter() {
   }

   /**
    * The data value of a Java value; {@code null} becomes an unset optional, a collection or
    * array a list, a URI its string. Data values are returned as they are.
    *
    * @throws IllegalArgumentException for a value of another type
    */
   public static DataValue toDataValue(Object value) {
      if (value == null) {
         return new OptionalValue();
      }
      if (value instanceof DataValue) {
         return (DataValue) value;
      }
      if (value instanceof String || value instanceof URI || value instanceof Enum) {
         return new StringValue(value.toString());
      }
      if (value instanceof Long || value instanceof Integer || value instanceof Short
            || value instanceof Byte) {
         return new IntegerValue(((Number) value).longValue());
      }
      if (value instanceof Double || value instanceof Float) {
         return new DoubleValue(((Number) value).doubleValue());
      }
      if (value instanceof Boolean) {
         return new BooleanValue((Boolean) value);
      }
      if (value instanceof byte[]) {
         return new BlobValue((byte[]) value);
      }
      if (value instanceof char[]) {
         return new SecretValue((char[]) value);
      }
      if (value instanceof Collection || value.getClass().isArray()) {
         ListValue list = new ListValue();
         if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
               list.add(toDataValue(element));
            }
         } else {
            for (int i = 0; i < Array.getLength(value); i++) {
               list.add(toDataValue(Array.get(value, i)));
            }
         }
         return list;
      }
      throw new IllegalArgumentException("Cannot convert to a vAPI value: " + value.getClass());
   }

   /**
    * The Java value of a data value: an unset optional is {@code null}, a set one its value,
    * a list a {@link List}; structures are returned as they are.
    */
   public static Object fromDataValue(DataValue value) {
      if (value == null) {
         return null;
      }
      if (value instanceof OptionalValue) {
         OptionalValue optional = (OptionalValue) value;
         return optional.isSet() ? fromDataValue(optional.getValue()) : null;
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
      if (value instanceof BlobValue) {
         return ((BlobValue) value).getValue();
      }
      if (value instanceof SecretValue) {
         return ((SecretValue) value).getValue();
      }
      if (value instanceof ListValue) {
         return fromListValue((ListValue) value);
      }
      return value;
   }

   /** The Java values of the list's elements. */
   public static List<Object> fromListValue(ListValue list) {
      List<Object> values = new ArrayList<>();
      for (DataValue element : list) {
         values.add(fromDataValue(element));
      }
      return values;
   }
}

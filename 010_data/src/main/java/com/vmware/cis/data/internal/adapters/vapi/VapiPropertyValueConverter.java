package com.vmware.cis.data.internal.adapters.vapi;

import com.vmware.cis.data.internal.adapters.vapi.impl.VapiValueConverter;
import com.vmware.vapi.data.DataValue;

/**
 * Converter interface that converts values of the various properties provided by vAPI-based tables
 * to and from {@link DataValue}.
 */
public interface VapiPropertyValueConverter {
   /**
    * Converts a vAPI result value to a value for the derived API query.
    *
    * @param property the property in the derived API query
    * @param resourceType the resource type of the result
    * @param value the vAPI value as present in the result
    * @param serverGuid the server guid for the endpoint from which the vapi result entry was
    *                   received
    * @return the value to be used in the query result
    */
   Object fromVapiResultDataValue(String property,
                                  String resourceType,
                                  DataValue value,
                                  String serverGuid);

   /**
    * Converts the value used in a comparable predicate to a vAPI {@link DataValue}.
    *
    * @param property
    *           the property in the derived API query
    * @param comparableValue
    *           the value used for comparison in the predicate
    * @return the vAPI value to be used for the comparison
    */
   DataValue toVapiComparableValue(String property, Object comparableValue);

   /**
    * The default ignores the property, resource type and server guid; the conversion depends only
    * on the value itself.
    */
   final static class DefaultConverter implements VapiPropertyValueConverter {
      @Override
      public Object fromVapiResultDataValue(String property, String resourceType, DataValue value, String serverGuid) {
         // Every property is converted the same way here, so per-property handling needs another
         // implementation.
         return VapiValueConverter.fromDataValue(value);
      }

      @Override
      public DataValue toVapiComparableValue(String property, Object comparableValue) {
         return VapiValueConverter.toDataValue(comparableValue);
      }
   }
}

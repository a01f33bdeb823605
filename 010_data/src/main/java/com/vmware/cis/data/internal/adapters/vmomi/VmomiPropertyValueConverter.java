package com.vmware.cis.data.internal.adapters.vmomi;

/**
 * Vmomi property value converter.
 */
public interface VmomiPropertyValueConverter {

   /**
    * Converts property {@code comparableValue} to Vmomi value.
    *
    * @param property Property to which {@code comparableValue} should be compared for.
    * @param comparableValue Value to be converted to Vmomi value.
    * @return Result value for {@code property}.
    */
   Object toVmomiComparableValue(String property, Object comparableValue);

   /**
    * Converts Vmomi result property {@code value} to data provider value.
    * For "@type" property, the converted value is of type string. Otherwise
    * value type is left intact.
    * The function will return {@code null} for null values.
    *
    * @param property Property for which result value should be converted for.
    * @param value Result value for {@code property}.
    * @return Result value for {@code property}.
    */
   Object fromVmomiResultValue(String property, Object value, String endpointId);

}

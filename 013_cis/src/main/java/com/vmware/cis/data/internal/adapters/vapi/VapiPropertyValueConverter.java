/*
 * Converts property values between vAPI DataValue form and Java objects: result values arrive with
 * their type value, and comparison values go out singly or as lists.
 */
package com.vmware.cis.data.internal.adapters.vapi;

import com.vmware.vapi.data.DataValue;

import java.util.Collection;
import java.util.List;

public interface VapiPropertyValueConverter {
    Object fromVapiResultDataValue(String property, DataValue vapiType, DataValue vapiValue);
    
    DataValue toVapiComparableValue(String property, Object value);

    List<DataValue> toVapiComparableList(String property, Collection<?> values);
    
    boolean isTypeRequired();
}

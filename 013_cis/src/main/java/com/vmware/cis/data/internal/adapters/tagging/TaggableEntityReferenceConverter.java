package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.vapi.std.DynamicID;

/**
 * <p>This class is responsible for converting data provider comparable value
 *  (objects used in the filter criteria) to VAPI dynamic ID.<p>
 *
 *
 */
public interface TaggableEntityReferenceConverter {

   /**
    * <p>Converts data provider comparable value (objects used in the filter
    * criteria) to VAPI dynamic ID.<p>
    *
    * @param comparableValue the comparable value
    */
   DynamicID convertComparableValue(Object comparableValue);

   /**
    * <p>Converts VAPI dynamic ID to data provider property value (a simple
    * representation of a type id).<p>
    *
    * @param dynamicId the dynamic id value
    */
   Object convertPropertyValue(DynamicID dynamicId);
}

package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.vapi.std.DynamicID;

/**
 * Converts entity references between the EVDATIX2 query and result form and the DynamicID form used
 * by the tagging service. The tag association factory requires a non-null instance.
 */
public interface TaggableEntityReferenceConverter {

   /**
    * Converts the reference in the supplied comparable value to the representation
    * needed by the underlying tagging service.
    *
    * @param evdatix2ComparableValue the comparable value to convert
    * @return The comparable value in the representation needed by the tagging service.
    */
   abstract DynamicID convertComparableValue(Object evdatix2ComparableValue);

   /**
    * Converts the supplied {@link DynamicID} to a property value.
    *
    * @param id the identifier to convert
    * @param typeName Fully qualified name of the type that the converted object
    *                               should represent.
    * @return the converted property value
    */
   abstract Object convertPropertyValue(DynamicID id, String typeName);
}

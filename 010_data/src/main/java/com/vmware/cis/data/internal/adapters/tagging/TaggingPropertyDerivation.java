/*
 * Contract a tagging model derivation relies on to map public property names, comparison values
 * and result values to one internal model.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.QuerySchema;

public interface TaggingPropertyDerivation {
   String getNativeModel();

   String translateQueryProperty(String derivedProp);

   Object translateComparableValue(String derivedProp, Object derivedVal);

   Object translateResultValue(String derivedProp, Object nativeVal);

   QuerySchema getSchema();
}

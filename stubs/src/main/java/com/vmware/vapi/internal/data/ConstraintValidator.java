// Stand-in for the vAPI structure constraint interface com.vmware.vapi.internal.data.ConstraintValidator (outside code).
package com.vmware.vapi.internal.data;

import com.vmware.vapi.data.DataValue;

/**
 * A rule over the fields of a structure, checked by StructType.validate.
 */
public interface ConstraintValidator {

    /**
     * @throws com.vmware.vapi.CoreException if the value breaks the rule
     */
    void validate(DataValue value);
}

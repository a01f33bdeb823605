// Stand-in for the vAPI data value interface com.vmware.vapi.data.DataValue (outside code).
package com.vmware.vapi.data;

import java.io.Serializable;

/**
 * A value of the vAPI data model. The implementations are the *Value classes of this package.
 */
public interface DataValue extends Serializable {
}

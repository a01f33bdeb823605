// Stand-in for the vAPI standard error com.vmware.vapi.std.errors.ServiceUnavailable (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.List;

/**
 * The standard error com.vmware.vapi.std.errors.service_unavailable.
 */
public class ServiceUnavailable extends Error {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailable() {
    }

    public ServiceUnavailable(List<LocalizableMessage> messages, DataValue data) {
        super(messages, data);
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.serviceUnavailable;
    }

    /**
     * The vAPI builder also offers setData; this stub's build always passes null data.
     */
    public static final class Builder {
        private final List<LocalizableMessage> messages;

        public Builder(List<LocalizableMessage> messages) {
            this.messages = messages;
        }

        public ServiceUnavailable build() {
            return new ServiceUnavailable(messages, null);
        }
    }
}

// Stand-in for the vAPI standard error com.vmware.vapi.std.errors.OperationNotFound (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.List;

/**
 * The standard error com.vmware.vapi.std.errors.operation_not_found.
 */
public class OperationNotFound extends Error {
    private static final long serialVersionUID = 1L;

    public OperationNotFound() {
    }

    public OperationNotFound(List<LocalizableMessage> messages, DataValue data) {
        super(messages, data);
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.operationNotFound;
    }

    /**
     * The vAPI builder also offers setData; this stub's build always passes null data.
     */
    public static final class Builder {
        private final List<LocalizableMessage> messages;

        public Builder(List<LocalizableMessage> messages) {
            this.messages = messages;
        }

        public OperationNotFound build() {
            return new OperationNotFound(messages, null);
        }
    }
}

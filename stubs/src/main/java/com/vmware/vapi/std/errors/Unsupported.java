// Stand-in for the vAPI standard error com.vmware.vapi.std.errors.Unsupported (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.List;

/**
 * The standard error com.vmware.vapi.std.errors.unsupported.
 */
public class Unsupported extends Error {
    private static final long serialVersionUID = 1L;

    public Unsupported() {
    }

    public Unsupported(List<LocalizableMessage> messages, DataValue data) {
        super(messages, data);
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.unsupported;
    }

    public static final class Builder {
        private final List<LocalizableMessage> messages;

        public Builder(List<LocalizableMessage> messages) {
            this.messages = messages;
        }

        /**
         * This stub's builder offers no way to set data, so every built error carries null data,
         * while the vAPI builder also has setData.
         */
        public Unsupported build() {
            return new Unsupported(messages, null);
        }
    }
}

// Stand-in for the vAPI standard error com.vmware.vapi.std.errors.Unauthenticated (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.List;

/**
 * The standard error com.vmware.vapi.std.errors.unauthenticated.
 */
public class Unauthenticated extends Error {
    private static final long serialVersionUID = 1L;

    public Unauthenticated() {
    }

    public Unauthenticated(List<LocalizableMessage> messages, DataValue data) {
        super(messages, data);
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.unauthenticated;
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
        public Unauthenticated build() {
            return new Unauthenticated(messages, null);
        }
    }
}

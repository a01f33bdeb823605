// Stand-in for the vAPI CIS task progress binding com.vmware.cis.task.Progress (outside code).
package com.vmware.cis.task;

import com.vmware.vapi.std.LocalizableMessage;

/**
 * How far a task has got: completed of total work units, and a message for the user.
 */
public final class Progress {
    private final long total;
    private final long completed;
    private final LocalizableMessage message;

    private Progress(long total, long completed, LocalizableMessage message) {
        this.total = total;
        this.completed = completed;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Progress[" + completed + "/" + total + ", "
                + (message != null ? message.getDefaultMessage() : null) + "]";
    }

    public static final class Builder {
        private final long total;
        private final long completed;
        private final LocalizableMessage message;

        public Builder(long total, long completed, LocalizableMessage message) {
            this.total = total;
            this.completed = completed;
            this.message = message;
        }

        public Progress build() {
            return new Progress(total, completed, message);
        }
    }
}

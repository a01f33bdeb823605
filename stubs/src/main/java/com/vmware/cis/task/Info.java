// Stand-in for the vAPI CIS task information binding com.vmware.cis.task.Info (outside code).
package com.vmware.cis.task;

import com.vmware.vapi.std.LocalizableMessage;

/**
 * What is known of a task: its description, whether it can be cancelled, its status and progress,
 * and once failed its error.
 */
public class Info {
    private LocalizableMessage description;
    private boolean cancelable;
    private Status status;
    private Progress progress;
    private Exception error;

    public void setDescription(LocalizableMessage description) {
        this.description = description;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Info[" + (description != null ? description.getDefaultMessage() : null) + ", status=" + status
                + ", progress=" + progress + ", error=" + error + "]";
    }
}

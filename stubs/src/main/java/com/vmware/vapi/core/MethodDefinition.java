// Stand-in for the vAPI operation description com.vmware.vapi.core.MethodDefinition (outside code).
package com.vmware.vapi.core;

/**
 * Holds how an operation relates to tasks.
 */
public final class MethodDefinition {

    /**
     * NONE: a plain call. TASK: the call may also run as a task. TASK_ONLY: the call always runs
     * as a task and answers with the task identifier.
     */
    public enum TaskSupport {
        NONE, TASK, TASK_ONLY
    }

    private MethodDefinition() {
    }
}

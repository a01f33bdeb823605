// Stand-in for the vAPI task-aware completion handle com.vmware.vapi.task.bindings.server.AsyncTaskContext (outside code).
package com.vmware.vapi.task.bindings.server;

import com.vmware.cis.task.Info;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.task.TaskHandle;

/**
 * Given to provider methods that run as tasks: the call has already been answered with the task
 * identifier, and the result or error set here becomes the outcome of the task.
 */
public interface AsyncTaskContext<T> extends AsyncContext<T> {

    /**
     * @return the handle through which the provider reports the task's progress and outcome
     */
    TaskHandle<Info, T> getTaskHandle();
}

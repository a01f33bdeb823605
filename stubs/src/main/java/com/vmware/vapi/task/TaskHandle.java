// Stand-in for the vAPI provider-side task handle com.vmware.vapi.task.TaskHandle (outside code).
package com.vmware.vapi.task;

import com.vmware.vapi.std.LocalizableMessage;

/**
 * Lets a provider describe the task its call runs as. The setters stage changes, {@link #publish()}
 * makes them visible; publishing the status SUCCEEDED (with the result) or FAILED (with the error)
 * ends the task.
 *
 * @param <I> the task information type
 * @param <T> the result type of the task
 */
public interface TaskHandle<I, T> {

    /**
     * Starts the task's information with its description.
     *
     * @param parent the parent task's id, or null
     */
    void createTask(String parent, LocalizableMessage description, boolean cancelable);

    /**
     * @return the task information as last staged
     */
    I getInfo();

    TaskHandle<I, T> setProgress(com.vmware.cis.task.Progress progress);

    TaskHandle<I, T> setStatus(com.vmware.cis.task.Status status);

    TaskHandle<I, T> setResult(T result);

    TaskHandle<I, T> setError(RuntimeException error);

    void publish();
}

// Stand-in helper of the vAPI runtime (outside code): the in-memory task store behind
// TaskApiInterfaceSkeleton.
package com.vmware.vapi.task.internal.bindings.server;

import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.core.MethodResult;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the tasks started by the task-only operations of a skeleton and their outcomes.
 */
public class TaskManager {
    private final Map<String, MethodResult> outcomes = new ConcurrentHashMap<>();
    private final Map<String, MethodIdentifier> running = new ConcurrentHashMap<>();

    /**
     * @return the identifier of a new running task of the operation
     */
    public String createTask(MethodIdentifier operation) {
        String taskId = UUID.randomUUID() + ":" + operation.getFullyQualifiedName();
        running.put(taskId, operation);
        return taskId;
    }

    /**
     * Ends a running task with the given outcome; a task ends once.
     */
    public void setResult(String taskId, MethodResult outcome) {
        if (running.remove(taskId) != null) {
            outcomes.put(taskId, outcome);
        }
    }

    /**
     * @return whether the task was started and has not ended yet
     */
    public boolean isRunning(String taskId) {
        return running.containsKey(taskId);
    }

    /**
     * @return the outcome of an ended task, or null while it runs or if it is unknown
     */
    public MethodResult getResult(String taskId) {
        return outcomes.get(taskId);
    }
}

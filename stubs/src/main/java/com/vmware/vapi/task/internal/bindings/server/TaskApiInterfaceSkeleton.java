// Stand-in for the vAPI task-aware skeleton base class com.vmware.vapi.task.internal.bindings.server.TaskApiInterfaceSkeleton (outside code).
package com.vmware.vapi.task.internal.bindings.server;

import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.TypeConverter;

/**
 * Base of skeletons of services with task operations: holds the task store their
 * AsyncTaskContextImpl instances report to.
 */
public class TaskApiInterfaceSkeleton extends ApiInterfaceSkeleton {
    protected final TaskManager taskManager = new TaskManager();

    protected TaskApiInterfaceSkeleton(String iface, TypeConverter converter) {
        super(iface, converter);
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }
}

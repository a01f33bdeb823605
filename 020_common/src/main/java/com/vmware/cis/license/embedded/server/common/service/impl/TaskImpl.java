/*
 * Base for tasks that supplies an id and a cancel flag, leaving execute to subclasses. The flag is
 * read and written under a lock, so a cancel from another thread is seen by the thread running the
 * task.
 */
package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.embedded.server.common.service.Task;

public abstract class TaskImpl implements Task {

    private final Object _lock = new Object();
    
    private String _id;
    private boolean _isCancelled = false;

    public TaskImpl(String id) {
        _id = id;
    }
    
    @Override
    public String getId() {
        return _id;
    }
    
    @Override
    public void cancel() {
        synchronized (_lock) {
            _isCancelled = true;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (_lock) {
            return _isCancelled;
        }
    }
}

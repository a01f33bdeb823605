package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Interface used for implementation of listener that will be notified when changes occur.
 */
public interface ChangeListener<T> {

    /**
     * Callback method that will be called when changes occur.
     *
     * @param obj the changed object
     */
    void onChange(T obj);
}

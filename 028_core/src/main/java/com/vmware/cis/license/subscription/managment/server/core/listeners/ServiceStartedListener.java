/*
 * On every context refresh, calls the no-argument synchronize on each controller given at
 * construction, in the collection's iteration order. A refresh event can arrive more than once,
 * and each arrival triggers another round. Any exception from one controller is logged and the
 * loop moves on, so one failing controller does not block the others.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Synchronizes all process controllers once the Spring application context is refreshed.
 */
public class ServiceStartedListener implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger _log  = LoggerFactory.getLogger(ServiceStartedListener.class);

    private Collection<ProcessController<?>> _processControllers;

    public ServiceStartedListener(Collection<ProcessController<?>> processControllers) {
        this._processControllers = processControllers;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        for (ProcessController<?> processController : _processControllers) {
            try {
                processController.synchronize();
            } catch (Exception e) {
                _log.error("Cannot schedule recurring process execution", e);
            }
        }
    }
}

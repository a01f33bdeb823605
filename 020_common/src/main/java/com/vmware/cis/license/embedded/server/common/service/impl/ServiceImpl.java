package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.embedded.server.common.service.Service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the {@link Service} life-cycle (init-destroy and start-stop).
 * Subclasses provide callbacks: {@link ServiceImpl#beforeInit()}, {@link ServiceImpl#beforeDestroy()},
 * {@link ServiceImpl#beforeStart()}, {@link ServiceImpl#beforeStop()} which are executed synchronously under
 * lock object shared by all life-cycle calls.
 * When the service is disabled, all life-cycle calls do nothing.
 */
public class ServiceImpl implements Service {

    private static Log _log = LogFactory.getLog(ServiceImpl.class.getName());

    /** Synchronization object for all life-cycle calls. */
    protected final Object _lock = new Object();

    protected ServiceState _serviceState = ServiceState.NOT_INITIALIZED;

    /** Identifier of the service. */
    protected String _id;

    /** boolean value indicating whether this service is enabled or not. */
    protected boolean _isEnabled = true;

    public ServiceImpl(String id) {
        this._id = id;
    }

    public void setEnabled(boolean isEnabled) {
        this._isEnabled = isEnabled;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public ServiceState getServiceState() {
        return _serviceState;
    }

    @Override
    final public void init() {
        if (!_isEnabled) {
            return;
        }
        synchronized (_lock) {
            if (_serviceState != ServiceState.NOT_INITIALIZED) {
                return;
            }
            beforeInit();
            _serviceState = ServiceState.INITIALIZED;
            if (_log.isInfoEnabled()) {
                _log.info(getId() + " initialized");
            }
        }
    }

    /**
     * Callback executed under lock when service is initialized. Must run serially.
     */
    protected void beforeInit() {
        // by default nothing is done
    }

    @Override
    final public void destroy() {
        if (!_isEnabled) {
            return;
        }
        synchronized (_lock) {
            if ((_serviceState != ServiceState.INITIALIZED) && (_serviceState != ServiceState.STOPPED)) {
                return;
            }
            beforeDestroy();
            _serviceState = ServiceState.NOT_INITIALIZED;
            if (_log.isInfoEnabled()) {
                _log.info(getId() + " destroyed");
            }
        }
    }

    /**
     * Callback executed under lock when service is destroyed. Must run serially.
     */
    protected void beforeDestroy() {
        // by default nothing is done
    }

    @Override
    final public void start() {
        if (!_isEnabled) {
            return;
        }
        synchronized (_lock) {
            if ((_serviceState != ServiceState.INITIALIZED) && (_serviceState != ServiceState.STOPPED)) {
                return;
            }
            beforeStart();
            _serviceState = ServiceState.STARTED;
            if (_log.isInfoEnabled()) {
                _log.info(getId() + " started");
            }
        }
    }

    /**
     * Callback executed under lock when service is started. Must run serially.
     */
    protected void beforeStart() {
        // by default nothing is done
    }

    @Override
    final public void stop() {
        if (!_isEnabled) {
            return;
        }
        synchronized (_lock) {
            if (_serviceState != ServiceState.STARTED) {
                return;
            }
            beforeStop();
            _serviceState = ServiceState.STOPPED;
            if (_log.isInfoEnabled()) {
                _log.info(getId() + " stopped");
            }
        }
    }

    /**
     * Callback executed under lock when service is stopped. Must run serially.
     */
    protected void beforeStop() {
        // by default nothing is done
    }

    /**
     * Convenience method for subclasses to initialize and start the service.
     * The lock is not held between the {@link #init()} and {@link #start()} calls.
     */
    protected final void initAndStart() {
        if (!_isEnabled) {
            return;
        }
        init();
        start();
    }

    /**
     * Convenience method similar to the one above but for stop / destroy.
     */
    protected final void stopAndDestroy() {
        if (!_isEnabled) {
            return;
        }
        stop();
        destroy();
    }
}

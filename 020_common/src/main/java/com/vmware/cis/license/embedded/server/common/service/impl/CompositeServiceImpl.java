package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.embedded.server.common.service.Service;

import java.util.List;

/**
 * Base class for composite services (services which depend on one or more
 * sub-services). Passes each life-cycle call of this service on to its
 * sub-services before this service changes its own state.
 */
public class CompositeServiceImpl extends ServiceImpl implements Service {

    /** List of sub-services (initialized and started before this service). */
    protected List<Service> _subServices;

    public CompositeServiceImpl(String id, List<Service> subServices) {
        super(id);
        _subServices = subServices;
    }

    /**
     * Initializes sub-services provided in constructor.
     */
    @Override
    final protected void beforeInit() {
        if (_subServices != null) {
            for (Service service : _subServices) {
                if (service != null) {
                    service.init();
                }
            }
        }
    }

    /**
     * Destroys sub-services provided in constructor.
     */
    @Override
    final protected void beforeDestroy() {
        if (_subServices != null) {
            for (Service service : _subServices) {
                if (service != null) {
                    service.destroy();
                }
            }
        }
    }

    /**
     * Starts sub-services provided in constructor.
     */
    @Override
    final protected void beforeStart() {
        if (_subServices != null) {
            for (Service service : _subServices) {
                if (service != null) {
                    service.start();
                }
            }
        }
    }

    /**
     * Stops sub-services provided in constructor.
     */
    @Override
    final protected void beforeStop() {
        if (_subServices != null) {
            for (Service service : _subServices) {
                if (service != null) {
                    service.stop();
                }
            }
        }
    }
}

package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.common.misc.DateUtil;

import java.util.Date;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstraction for timer tasks. Each cycle is executed with a single timestamp,
 * taken as the current time when the cycle begins.
 */
public abstract class TimerTaskImpl extends TimerTask {

    private static final Log _log = LogFactory.getLog(TimerTaskImpl.class.getName());
    private String _id; // id of timer (will show in output)

    public TimerTaskImpl(String id) {
        this._id = id;
    }

    /**
     * Runs a cycle of the task using cycle timestamp.
     */
    @Override
    final public void run() {
        Date timestamp = new Date();
        if (_log.isInfoEnabled()) {
            _log.info(_id + " running one cycle at: " + DateUtil.formatISODate(timestamp) +
                    " with timestamp: " + DateUtil.formatISODate(timestamp));
        }
        boolean isSuccessfulCycle = execute(timestamp);
        if (_log.isInfoEnabled()) {
            _log.info(_id + " performed one cycle at: " + DateUtil.formatISODate(new Date()) +
                    ". Cycle successful: " + isSuccessfulCycle);
        }
    }

    /**
     * Executes the task
     * @return true if the execution completed as expected and false if the
     *         execution was prematurely terminated
     */
    abstract protected boolean execute(Date timestamp);
}

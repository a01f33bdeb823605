/*
 * Keeps a local copy of another ChangeLog and answers all reads from that copy. The first
 * getChanges or getCurrentSequence call submits one background task to the given executor. That
 * task first takes the source's current sequence, then fetches changes from that token on each
 * pass, pausing 500 ms after each successful call, and replays each event into an internal
 * recorder whose log serves the reads. _state moves from READY to RUNNING on first use and to
 * STOPPED on close, and the task loops only while RUNNING. Temporary connection errors pause and
 * retry, an expired token resyncs, and any other error ends the task.
 */
package com.vmware.cis.cdc.internal.adapters.vcenter;

import com.vmware.cdc.ChangeEvent;
import com.vmware.cdc.ChangeList;
import com.vmware.cdc.ChangeLog;
import com.vmware.cdc.exception.SequenceExpiredException;
import com.vmware.cdc.provider.ChangeLogRecorder;
import com.vmware.cdc.provider.ChangeRecorder;
import com.vmware.vapi.CoreException;
import com.vmware.vapi.client.exception.SslException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLogMirror implements ChangeLog, AutoCloseable {
    private static final Logger _logger = LoggerFactory.getLogger(ChangeLogMirror.class);

    /**
     * Pause after each successful poll, so the source is read at most about twice a second.
     */
    private static final long BACKOFF_TIME_BETWEEN_UPDATES_MS = 500L;

    private static final int STATE_READY = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPED = 2;

    /**
     * Goes only from READY to RUNNING and then to STOPPED; nothing sets it back to READY, so after
     * close, later reads never restart mirroring and return only what was already copied.
     */
    private final AtomicInteger _state = new AtomicInteger(STATE_READY);

    private final String _serviceName;
    // Provides the current sequence and the log of changes
    private final ChangeLog _mirroredChangeLog;
    private final ChangeLogRecorder _internalChangeLog;

    private final ExecutorService _mirrorExecutor;
    private final boolean _keepPropertiesInMirror;
    /**
     * Volatile so that close, possibly on another thread, sees the Future stored by start.
     */
    private volatile Future<?> _mirrorTask = null;

    public ChangeLogMirror(
            final String serviceName,
            final ChangeLog mirroredChangeLog,
            final int mirrorSize,
            final ExecutorService mirrorExecutor,
            boolean keepPropertiesInMirror) {
        _serviceName = serviceName;
        // Reads are served from this log rather than from the source, so callers see a change only
        // after the task has copied it.
        _internalChangeLog = ChangeLogRecorder.forCircularChangeLog(mirrorSize);
        _mirroredChangeLog = mirroredChangeLog;
        _mirrorExecutor = mirrorExecutor;
        _keepPropertiesInMirror = keepPropertiesInMirror;
    }

    @Override
    public ChangeList getChanges(final String sequenceToken) throws SequenceExpiredException {
        // Start the mirroring task only when the ChangeLog is actually used.
        start();
        // The task has only just been submitted on the first call, so early reads see the internal
        // log before anything has been copied into it.
        return _internalChangeLog.getLog().getChanges(sequenceToken);
    }

    @Override
    public String getCurrentSequence() {
        // Start the mirroring task only when the ChangeLog is actually used.
        start();
        return _internalChangeLog.getLog().getCurrentSequence();
    }

    @Override
    public void close() throws Exception {
        // getAndSet makes repeated closes harmless: only the call that finds RUNNING cancels the
        // task, and closing a mirror that never started just moves it to STOPPED so it can never
        // start.
        if (_state.getAndSet(STATE_STOPPED) == STATE_RUNNING) {
            _logger.debug("Stopping mirroring of ChangeLog {}", _serviceName);
            final Future<?> mirrorTask = _mirrorTask;
            if (mirrorTask != null) {
                // Cancelling with interrupt ends a pending sleep at once; if close runs before
                // start has stored the Future, the task still exits because the loop checks
                // _state.
                mirrorTask.cancel(true);
            }
            _mirrorTask = null;
        }
    }

    @Override
    public String toString() {
        return String.format(
                "%s(%s)",
                this.getClass().getSimpleName(), _serviceName);
    }

    private void start() {
        if (_state.compareAndSet(STATE_READY, STATE_RUNNING)) {
            _logger.debug("Starting mirroring of ChangeLog {}", _serviceName);
            // The Runnable's toString returns the service name, so the task describes itself by
            // that name.
            _mirrorTask = _mirrorExecutor.submit(new Runnable() {
                @Override public void run() {
                    _logger.info("Started mirroring of ChangeLog {}", _serviceName);
                    try {
                        // An InterruptedException reaching here comes from the back-off sleep,
                        // which runs outside the loop's try; an interrupt during the ordinary poll
                        // sleep is caught inside the loop instead.
                        mirrorChangesTask();
                    } catch (InterruptedException ignore) {
                    } finally {
                        _logger.info("Stopped mirroring of ChangeLog {}", _serviceName);
                    }
                }

                @Override public String toString() { return _serviceName; }
            });
        }
    }

    private void mirrorChangesTask() throws InterruptedException {
        String sequenceToken = null;
        int connectionErrors = 0;

        while (_state.get() == STATE_RUNNING && !Thread.currentThread().isInterrupted()) {
            try {
                // A null token means the position in the source is unknown, so this pass only
                // fetches the current sequence and copies no events; events from before that
                // sequence are never copied.
                if (sequenceToken == null) {
                    _logger.trace("[{}] Sync current sequence.", _serviceName);
                    sequenceToken = _mirroredChangeLog.getCurrentSequence();

                } else {
                    _logger.trace("[{}] GetChanges for sequence {}.", _serviceName, sequenceToken);
                    ChangeList changeList = _mirroredChangeLog.getChanges(sequenceToken);
                    // The returned sequence becomes the token for the next call, so each poll asks
                    // only for changes after the last batch.
                    sequenceToken = changeList.getSequence();
                    mirrorChanges(changeList.getChanges());
                }

                // Reset only after a successful call, so back-off grows only across consecutive
                // failures.
                connectionErrors = 0;
                // An interrupt during this sleep is caught by the generic handler below, is judged
                // not temporary and ends the loop; after close the state is STOPPED, so no error
                // is logged.
                Thread.sleep(BACKOFF_TIME_BETWEEN_UPDATES_MS);

            } catch (SequenceExpiredException e) {
                _logger.info("[{}] The sequence token '{}' has expired, " +
                        "changes will be truncated!", _serviceName, sequenceToken);

                // No sleep follows: the next pass resyncs to the current sequence at once, and
                // changes between the expired token and that sequence are never copied.
                sequenceToken = null;

            } catch (Exception e) {
                if (exceptionIndicatesTemporaryError(e)) {

                    ++connectionErrors;
                    backOffOnTemporaryError(connectionErrors, e);

                } else {

                    // log error and exit the task.
                    if (_state.get() != STATE_STOPPED) {
                        _logger.error("Mirror of {} terimanted because of an unexpected error: {} {}",
                                _serviceName, e.getClass().getName(), e.getMessage(), e);
                    }
                    // Also reached by the IllegalStateException from mirrorChange; once the loop
                    // is left, the task is not resubmitted, because start acts only in READY.
                    break;
                }
            }
        }
    }

    private void backOffOnTemporaryError(int connectionErrors, Exception e) throws InterruptedException {
        long backOffTimeSec;
        // The count already includes the current failure, e.g. consecutive failures one through
        // four wait 5 s each, five through nine wait 10 s, and the tenth and later wait 30 s.
        if (connectionErrors < 5) {
            backOffTimeSec = 5;
        } else if (connectionErrors < 10) {
            backOffTimeSec = 10;
        } else {
            backOffTimeSec = 30;
        }
        _logger.info("Connection error while reading from ChangeLog {} : {} {}. Will retry after {} seconds.",
                _serviceName, e.getClass().getName(), e.getMessage(), backOffTimeSec);
        // The stack trace goes only to debug, so each retry adds a single info line.
        _logger.debug("", e);
        Thread.sleep(TimeUnit.SECONDS.toMillis(backOffTimeSec));
    }

    private static boolean exceptionIndicatesTemporaryError(Exception e) {
        // Only these count as temporary: HTTP 503, a vmomi connection failure caused by a socket
        // timeout, a vmomi transport error caused by no HTTP response, and a vAPI transport error
        // other than an SSL error or one caused by an unknown host, interrupted I/O, an HTTP,
        // parse or core error. Everything else, runtime exceptions included, returns false and
        // stops mirroring.
        if (e instanceof UnexpectedStatusCodeException) {
            return ((UnexpectedStatusCodeException) e).getStatusCode() == 503;
        } else if (e instanceof ConnectionException) {
            return e.getCause() instanceof SocketTimeoutException;
        } else if (e instanceof TransportProtocolException) {
            return e.getCause() instanceof NoHttpResponseException;
        } else if (e instanceof com.vmware.vapi.client.exception.TransportProtocolException) {
            return !(e instanceof SslException) &&
                   !(e.getCause() instanceof UnknownHostException) &&
                   !(e.getCause() instanceof InterruptedIOException) &&
                   !(e.getCause() instanceof HttpException) &&
                   !(e.getCause() instanceof ParseException) &&
                   !(e.getCause() instanceof CoreException);
        }
        return false;
    }

    private void mirrorChanges(final List<ChangeEvent> changeEvents) {
        assert changeEvents != null;

        // The token has already advanced, so an empty batch needs nothing recorded.
        if (changeEvents.isEmpty()) {
            return;
        }

        _logger.debug("Copying {} change(s) from {}.", changeEvents.size(), _serviceName);
        _logger.trace("Changes: {}", changeEvents);
        // Events are recorded in the order the source returned them, with one recorder call each.
        for (ChangeEvent changeEvent : changeEvents) {
            mirrorChange(changeEvent.getKind(),
                    changeEvent.getResource(),
                    changeEvent.getResourceType(),
                    changeEvent.getProperties());
        }
    }

    private void mirrorChange(
            ChangeEvent.ChangeKind changeKind,
            final Object resource,
            final String resourceType,
            final List<String> updatedProperties) {
        assert changeKind != null;
        assert resource != null;
        assert resourceType != null;

        ChangeRecorder changeRecorder = _internalChangeLog.getRecorder();
        switch (changeKind) {
            case CREATE:
                changeRecorder.recordCreate(resource, resourceType);
                break;
            case UPDATE:
                // Property names are kept only when the flag is set and the list is non-empty;
                // otherwise a plain update is recorded, e.g. with the flag on, an update listing
                // "name" keeps "name", while an empty list gives a plain update.
                if (_keepPropertiesInMirror && updatedProperties != null && !updatedProperties.isEmpty()) {
                    changeRecorder.recordUpdate(resource, resourceType, updatedProperties);
                } else {
                    changeRecorder.recordUpdate(resource, resourceType);
                }
                break;
            case DELETE:
                changeRecorder.recordDelete(resource, resourceType);
                break;
            default:
                // This is thrown inside the mirroring task and is not a temporary error, so an
                // unknown kind stops mirroring for good.
                throw new IllegalStateException("Unsupported change kind: " + changeKind);
        }
    }
}

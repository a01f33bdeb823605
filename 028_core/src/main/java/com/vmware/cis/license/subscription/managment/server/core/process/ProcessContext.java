package com.vmware.cis.license.subscription.managment.server.core.process;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Collection;
import java.util.Stack;

/**
 * Class that holds information about a process being executed and provides access to common process
 * components.
 */
public class ProcessContext<T extends ProcessConfiguration> {

    private final T _processConfiguration;

    /**
     * Errors are kept as a stack, so the latest failure is on top and is what getError and
     * getErrorStepId report.
     */
    private final Stack<ProcessError> _processErrors;

    public ProcessContext(T processConfiguration) {
        _processConfiguration = processConfiguration;
        _processErrors = new Stack<ProcessError>();
    }

    /**
     * @return process configuration
     */
    public T getProcessConfiguration() {
        return _processConfiguration;
    }

    /**
     * This returns the live stack, not a copy. Iteration runs in push order, oldest first, and
     * changes made through it affect getError.
     */
    public Collection<ProcessError> getProcessErrors() {
        return _processErrors;
    }

    /**
     * @return The last error signalled by the execution of a process step, or null if none
     */
    public ProcessStep.LocalizableException getError() {
        return _processErrors.empty() ? null : _processErrors.peek().getError();
    }

    /**
     * This records a failure with a null step id, so getErrorStepId returns null afterwards while
     * getError returns this error.
     */
    public void setError(ProcessStep.LocalizableException error) {
        stepFailed(null, error);
    }

    /**
     * @return The identifier of the step that signalled the last error, or null if none
     */
    public String getErrorStepId() {
        return _processErrors.empty() ? null : _processErrors.peek().getStepId();
    }

    /**
     * Records a failure of the step with the specified identifier.
     */
    public void stepFailed(String stepId, ProcessStep.LocalizableException error) {
        ProcessError processError = new ProcessError(stepId, error);
        _processErrors.push(processError);
    }

    /**
     * Only the most recent failure is dropped, which makes the previous one the reported error
     * again. Nothing happens when no failure is recorded.
     */
    public void clearStepFailure() {
        if (!_processErrors.empty()) {
            _processErrors.pop();
        }
    }

    public class ProcessError {
        String _stepId;
        ProcessStep.LocalizableException _error;

        ProcessError(String stepId, ProcessStep.LocalizableException error) {
            _stepId = stepId;
            _error = error;
        }

        public String getStepId() {
            return _stepId;
        }

        public ProcessStep.LocalizableException getError() {
            return _error;
        }

    }
}

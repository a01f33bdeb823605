package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * A single step a process consists of. It has an unique id and a flag that indicates if it is
 * critical. Execution of non critical steps doesn't affect the overall success of the process
 * execution if they fail.
 *
 * Scopes under which the execution of a step can fail:
 * <ul>
 * <li>ExecutionException;</li>
 * <li>TerminalException.</li>
 * </ul>
 *
 *
 */
public abstract class ProcessStep<T extends ProcessContext> {

    private final String _id;

    /**
     * Outcome of a step execution.
     */
    public enum Result {
        SUCCESS,
        RECOVERABLE_FAILURE,
        TERMINAL_FAILURE
    }

    /**
     * Steps are critical unless setIsCritical(false) is called.
     */
    private boolean _isCritical = true;
    /**
     * Both outcomes default to the shared end step rather than null, so a step that is never
     * linked ends the process whether it succeeds or fails.
     */
    private ProcessStep<T> _onSuccessNextStep = this.<T>processEnd();
    private ProcessStep<T> _onFailureNextStep = this.<T>processEnd();

    /**
     * The id defaults to the simple class name. Two instances of one subclass therefore share an
     * id, and an anonymous subclass gets an empty name.
     */
    public ProcessStep() {
        _id = this.getClass().getSimpleName();
    }

    /**
     * The id is stored as given and is not checked for null.
     */
    public ProcessStep(String id) {
        _id = id;
    }

    /**
     * Each ProcessStep has Id. This one is used for identifying the step and get some additional
     * information outside of the step as well as to log information with.
     */
    public String getId() {
        return _id;
    }

    /**
     * Executes the step
     *
     * @param ctx
     */
    public abstract void execute(T ctx) throws ExecutionException, TerminalException;

    public boolean isCritical() {
        return _isCritical;
    }

    /**
     * @param isCritical true if the step is critical. The controller will fail if this step fails
     *            during execution. Otherwise this step would be ignored even if it fails.
     */
    public void setIsCritical(boolean isCritical) {
        this._isCritical = isCritical;
    }

    /**
     * If the step succeeded, which one is the next step that will be executed
     *
     * @return
     */
    public ProcessStep<T> getOnSuccessStep() {
        return _onSuccessNextStep;
    }

    /**
     * Sets the step that will be executed if this one succeeds. Combine this one with the
     * {@link #setOnFailureStep(ProcessStep)} if you want to introduce branches using steps.
     *
     * @param onSuccessNextStep
     */
    public void setOnSuccessStep(ProcessStep<T> onSuccessNextStep) {
        this._onSuccessNextStep = onSuccessNextStep;
    }

    /**
     * If the step failed, which one is the next step that will be executed
     *
     * @return
     */
    public ProcessStep<T> getOnFailureStep() {
        return _onFailureNextStep;
    }

    /**
     * Sets the step that will be executed if this one fails. Combine this one with the
     * {@link #setOnSuccessStep(ProcessStep)} if you want to introduce branches using steps.
     *
     * @param onFailureNextStep
     */
    public void setOnFailureStep(ProcessStep<T> onFailureNextStep) {
        this._onFailureNextStep = onFailureNextStep;
    }

    /**
     * Sets the same step to be executed on either success or failure
     *
     * This utility method is handy if you do not care about success or failure of the current step
     * and you want to jump to another one. Equivalent to doing
     *
     * <pre>
     * step1.setOnSuccessStep(nextStep);
     * step1.setOnFailureStep(nextStep);
     * </pre>
     *
     * @param nextStep the step to jump to after the current one is executed
     */
    public void setNextStep(ProcessStep<T> nextStep) {
        // Both fields are assigned directly, so subclass overrides of setOnSuccessStep or
        // setOnFailureStep are not invoked here.
        this._onSuccessNextStep = nextStep;
        this._onFailureNextStep = nextStep;
    }

    /**
     * Basic Exception class for limiting the scope under which a step failed. Note that a
     * ProcessStep can execute successfully but done part of the functionality that its logic
     * contains to fail. There for a {@link ProcessStep} does not depend on the Exception sub type
     * that is risen but from the fact that an Exception is risen or not.
     *
     */
    public static class LocalizableException extends Exception {
        /**
         * Changing this value makes previously serialized instances unreadable.
         */
        private static final long serialVersionUID = 6495784655122990289L;

        // Default key for looking up the exception localized message
        private static final String DEFAULT_LOCALIZABLE_MESSAGE_KEY =
                "com.vmware.cis.license.subscription.assignment.error.general_server_error";

        private final String _localizableMessageKey;

        public LocalizableException(String message) {
            this(message, DEFAULT_LOCALIZABLE_MESSAGE_KEY);
        }

        public LocalizableException(String message, String localizableMessageKey) {
            super(message);
            _localizableMessageKey = localizableMessageKey;
        }

        /**
         * Throwable(Throwable) sets the message to cause.toString(), or to null when the cause is
         * null.
         */
        public LocalizableException(Throwable t) {
            super(t);
            _localizableMessageKey = DEFAULT_LOCALIZABLE_MESSAGE_KEY;
        }

        public LocalizableException(String message, Throwable cause) {
            this(message, DEFAULT_LOCALIZABLE_MESSAGE_KEY, cause);
        }

        /**
         * The key is kept as given; a null key is not replaced by the default.
         */
        public LocalizableException(String message, String localizableMessageKey, Throwable cause) {
            super(message, cause);
            _localizableMessageKey = localizableMessageKey;
        }

        public String getLocalizableMessageKey() {
            return _localizableMessageKey;
        }
    }

    /**
     * Basic Exception class to signal that a step failed to do a part of its functionality but it
     * might succeed if the step is executed again at some point in the future. It depends on the
     * ProcessStep's implementation what to do on the second run. It may try to do the same
     * functionality again or continue depending on what the previous step has been left.
     *
     */
    public static class ExecutionException extends LocalizableException {
        private static final long serialVersionUID = 1659717427665361707L;

        public ExecutionException(String message) {
            super(message);
        }

        public ExecutionException(String message, String localizableMessageKey) {
            super(message, localizableMessageKey);
        }

        public ExecutionException(Throwable t) {
            super(t);
        }

        public ExecutionException(String message, Throwable cause) {
            super(message, cause);
        }

        public ExecutionException(String message, String localizableMessageKey, Throwable cause) {
            super(message, localizableMessageKey, cause);
        }
    }

    /**
     * Basic Exception class to signal that a step failed to do a part of its functionality and
     * retrying it wouldn't have any effect in the future. Nor will the process continue if this is
     * a critical step
     *
     */
    public static class TerminalException extends LocalizableException {
        private static final long serialVersionUID = -5135835872608472527L;

        public TerminalException(String message) {
            super(message);
        }

        public TerminalException(String message, String localizableMessageKey) {
            super(message, localizableMessageKey);
        }

        public TerminalException(Throwable t) {
            super(t);
        }

        public TerminalException(String message, Throwable cause) {
            super(message, cause);
        }

        public TerminalException(String message, String localizableMessageKey, Throwable cause) {
            super(message, localizableMessageKey, cause);
        }
    }

    /**
     * One raw-typed instance serves every context type, since execute never reads its argument.
     * While this instance is being built PROCESS_END is still null, so the sentinel's own next
     * steps are null.
     */
    private static ProcessStep PROCESS_END =
            new ProcessStep("process-end-step") {
                @Override
                public void execute(ProcessContext context) {
                    // A runner must compare the next step with processEnd() and stop before
                    // calling execute, because running it always throws.
                    throw new UnsupportedOperationException(
                            "'process-end-step' should never be executed");
                }
            };

    /**
     * Utility method that allows for creation of "No Operation" step. The sole purpose of the step
     * is to stop the execution of a process. The purpose of this class is to replace NullPointer.
     */
    public static <P extends ProcessContext> ProcessStep<P> processEnd() {
        // The same instance is returned every time, so == against processEnd() detects the end of
        // a process. The cast is unchecked.
        return (ProcessStep<P>) PROCESS_END;
    }
}

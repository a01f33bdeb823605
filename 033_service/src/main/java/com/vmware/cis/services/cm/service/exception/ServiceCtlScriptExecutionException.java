package com.vmware.cis.services.cm.service.exception;

/**
 * This exception represents error while executing local scripts on the same node where CM server is. The callers
 * can wrap any exception that CM captures as part of executing local scripts. This class also encapsulates
 * 1. Exit code returned from executing the script.
 * 2. The boolean flag that represents if the script timed out or not.
 */
public class ServiceCtlScriptExecutionException extends Exception {
   private static final long serialVersionUID = 1L;
   private final int _exitCode;
   private final boolean _timedout;

   public ServiceCtlScriptExecutionException(String message, int exitCode, boolean timedout, Throwable cause) {
      // The message gets both values appended, e.g. "stop failed (Exit Code: 1). (Timedout:
      // false)".
      super(message + " (Exit Code: " + exitCode + "). (Timedout: " + timedout + ")", cause);
      _exitCode = exitCode;
      _timedout = timedout;
   }

   public ServiceCtlScriptExecutionException(String message, int exitCode, boolean timedout) {
      super(message + " (Exit Code: " + exitCode + "). (Timedout: " + timedout + ")");
      _exitCode = exitCode;
      _timedout = timedout;
   }

   /**
    * Set by every constructor, so it is always supplied by the thrower.
    */
   public int getExitCode() {
      return _exitCode;
   }

   /**
    * True means the script was cut off rather than finishing with this exit code.
    */
   public boolean isTimedOut() {
      return _timedout;
   }
}

package com.vmware.cis.license.subscription.managment.server.vapi.process;

/**
 * Local-message keys given to the {@link AsyncTaskProgressReporter} in order to provide localizable messages be used in
 * the progress of the task window for the corresponding operation.
 */
public class AsyncTaskProgressMessages {

   private final String _taskDescriptionKey;
   private final String _inProgressMessageKey;
   private final String _completedMessageKey;
   private final String _errorMessageKey;

   /**
    * Each key is resolved through the LocalizableMessageFactory by AsyncTaskProgressReporter. The
    * error key is used only when a failure is reported with no process errors of its own.
    */
   public AsyncTaskProgressMessages(String taskDescriptionKey, String inProgressMessageKey, String completedMessageKey,
                                    String errorMessageKey) {
      super();
      _taskDescriptionKey = taskDescriptionKey;
      _inProgressMessageKey = inProgressMessageKey;
      _completedMessageKey = completedMessageKey;
      _errorMessageKey = errorMessageKey;
   }

   public String getTaskDescriptionKey() {
      return _taskDescriptionKey;
   }

   public String getInProgressMessageKey() {
      return _inProgressMessageKey;
   }

   public String getCompletedMessageKey() {
      return _completedMessageKey;
   }

   public String getErrorMessageKey() {
      return _errorMessageKey;
   }
}

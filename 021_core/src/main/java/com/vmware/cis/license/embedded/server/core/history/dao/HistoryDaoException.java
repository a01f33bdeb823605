package com.vmware.cis.license.embedded.server.core.history.dao;

/**
 * An exception thrown by {@link HistoryDao} methods.
 */
public class HistoryDaoException extends Exception {
   /**
    * Lets callers tell tampered stored data apart from any other failure without looking at the
    * cause.
    */
   public enum ReasonType {
       /**
        * The stored data has been tampered with.
        */
       DATA_TAMPERED,
       /**
        * Unknown reason.
        */
       OTHER
   }

   private static final long serialVersionUID = 1L;
   private final ReasonType _reasonType;

   /**
    * Creates a new exception with reason defaulted to {@code OTHER}.
    *
    * @param cause
    *           the root cause
    */
   public HistoryDaoException(Throwable cause) {
      // The single-argument form always reports OTHER. Use the two-argument form to signal
      // DATA_TAMPERED.
      this(ReasonType.OTHER, cause);
   }

   /**
    * Creates a new exception with given reason type.
    *
    * @param reasonType
    *           the exception reason type
    * @param cause
    *           the root cause
    */
   public HistoryDaoException(ReasonType reasonType, Throwable cause) {
      super(cause);

      _reasonType = reasonType;
   }

   /**
    * Returns the reason type of this exception.
    *
    * @return exception reason type
    */
   public ReasonType getReasonType() {
      return _reasonType;
   }
}

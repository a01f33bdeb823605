package com.vmware.cis.license.embedded.server.core.reporting;

/**
 * {@link ReportException} is thrown when a report cannot be generated.
 */
public class ReportException extends Exception {
   /** Serialization identifier. */
   private static final long serialVersionUID = 1L;

   /**
    * Specifies a {@link ReasonType} of {@link ReportException}.
    */
   public static enum ReasonType {
      /** The data is corrupted */
      DATA_TAMPERED,

      /** Other report issue.*/
      OTHER;
   }

   /**
    * Initializes a {@link ReportException} with the specified {@link Throwable cause} and
    * {@link ReasonType#OTHER}.
    */
   public ReportException(final Throwable cause) {
      // Built from a cause only, so the reason is always OTHER; DATA_TAMPERED needs a constructor
      // that takes a ReasonType.
      this(ReasonType.OTHER, cause);
   }

   /**
    * Initializes a {@link ReportException} with the specified message and {@link ReasonType#OTHER}.
    */
   public ReportException(final String message) {
      this(ReasonType.OTHER, message);
   }

   /**
    * Initializes a {@link ReportException} with the specified message
    * and {@link Throwable cause} and {@link ReasonType#OTHER}.
    */
   public ReportException(final String message, final Throwable cause) {
      this(ReasonType.OTHER, message, cause);
   }

   /**
    * Initializes a {@link ReportException} with the specified {@link ReasonType reasonType} and
    * {@link Throwable cause}
    */
   public ReportException(final ReasonType reasonType, final Throwable cause) {
      // Throwable sets the message to the cause's toString(), or to null when the cause is null.
      super(cause);

      // Stored as given with no null check, so getReasonType() can return null.
      _reasonType = reasonType;
   }

   /**
    * Initializes a {@link ReportException} with the specified {@link ReasonType reasonType} and
    * message.
    */
   public ReportException(final ReasonType reasonType, final String message) {
      super(message);

      _reasonType = reasonType;
   }

   /**
    * Initializes a {@link ReportException} with the specified {@link ReasonType reasonType},
    * message and {@link Throwable cause}.
    */
   public ReportException(final ReasonType reasonType, final String message,
                          final Throwable cause) {
      super(message, cause);

      _reasonType = reasonType;
   }

   /**
    * Returns the {@link ReasonType} for this {@link ReportException exception}.
    */
   public ReasonType getReasonType() {
      // Lets callers tell DATA_TAMPERED apart from OTHER without parsing the message.
      return _reasonType;
   }

   /* Contains the reason type for this report exception. */
   private final ReasonType _reasonType;
}

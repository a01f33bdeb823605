/*
 * Checked exception for failed dump generation that wraps a cause and records a reason,
 * DATA_TAMPERED or OTHER; the one-argument constructor uses OTHER.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump;

public class DumpGeneratorException extends Exception {

   private static final long serialVersionUID = 1L;

   public enum ReasonType {
      DATA_TAMPERED,
      OTHER
   }

   private final ReasonType _reasonType;

   public DumpGeneratorException(Throwable cause) {
      this(ReasonType.OTHER, cause);
   }

   public DumpGeneratorException(ReasonType reasonType, Throwable cause) {
      super(cause);
      _reasonType = reasonType;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }
}

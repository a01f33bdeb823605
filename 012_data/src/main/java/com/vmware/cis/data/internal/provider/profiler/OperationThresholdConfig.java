package com.vmware.cis.data.internal.provider.profiler;

/**
 * Durations above which provider operations are logged as slow.
 */
public final class OperationThresholdConfig {

   /** Default threshold of a provider operation, in milliseconds. */
   public static final long DEFAULT_OPERATION_THRESHOLD_MS = 3000;

   private final long _operationThreshold;

   private OperationThresholdConfig(long operationThreshold) {
      _operationThreshold = operationThreshold;
   }

   /**
    * @return threshold of one query or schema call, in milliseconds
    */
   public long getOperationThreshold() {
      return _operationThreshold;
   }

   public static final class Builder {
      private long _operationThreshold = DEFAULT_OPERATION_THRESHOLD_MS;

      private Builder() {
      }

      public static Builder create() {
         return new Builder();
      }

      public Builder withOperationThreshold(long operationThresholdMs) {
         if (operationThresholdMs < 0) {
            throw new IllegalArgumentException("Threshold must not be negative");
         }
         _operationThreshold = operationThresholdMs;
         return this;
      }

      public OperationThresholdConfig build() {
         return new OperationThresholdConfig(_operationThreshold);
      }
   }
}

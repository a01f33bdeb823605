package com.vmware.cis.license.common.ft;

/**
 * Template for operations that can be retried.
 */
public interface Operation<T> {
   String getName();

   /**
    * May run several times when wrapped by RetryOperationImpl, so repeated calls must be
    * acceptable.
    */
   T execute() throws Exception;
}

/*
 * Checked exception for when a client stub cannot be borrowed, returned, made or destroyed; its
 * constructors take a message, a cause, or both.
 */
package com.vmware.cis.license.server.common.provider;

public class ClientStubProviderException extends Exception {

   private static final long serialVersionUID = 1L;

   public ClientStubProviderException(String string) {
      super(string);
   }

   public ClientStubProviderException(Throwable throwable) {
      super(throwable);
   }

   public ClientStubProviderException(String string, Throwable throwable) {
      super(string, throwable);
   }

}

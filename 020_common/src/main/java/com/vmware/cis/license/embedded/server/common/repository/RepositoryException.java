/*
 * Checked exception that hands a message, a cause or both to Exception, so a lower-level failure
 * can be wrapped and still reach callers through getCause.
 */
package com.vmware.cis.license.embedded.server.common.repository;

/**
 * Thrown when a repository operation fails.
 */
public class RepositoryException extends Exception {

   private static final long serialVersionUID = 1L;

   public RepositoryException(String message) {
      super(message);
   }

   public RepositoryException(Throwable cause) {
      super(cause);
   }

   public RepositoryException(String message, Throwable cause) {
      super(message, cause);
   }
}

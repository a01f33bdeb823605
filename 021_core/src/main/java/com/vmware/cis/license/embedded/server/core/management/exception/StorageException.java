/*
 * Signals a failed storage operation, optionally wrapping the underlying cause, and keeps the IDs
 * of the entities involved as the varargs array given, which is empty when none are passed.
 */
package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Thrown when an error has occurred during storage operations.
 */
public class StorageException extends ManagementException {
   private static final long serialVersionUID = 1L;

   private String[] _entityIds;

   public StorageException(String message, String... entityIds) {
      super(message);
      _entityIds = entityIds;
   }

   public StorageException(String message, Throwable cause, String... entityIds) {
      super(message, cause);
      _entityIds = entityIds;
   }

   public String[] getEntityIds() {
      return _entityIds;
   }
}

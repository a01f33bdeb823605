/*
 * Repository exception that Repository.modify declares for an entry that is absent; it carries the
 * Name that was not found.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public class NameNotFoundRepositoryException extends RepositoryException {
   
   private static final long serialVersionUID = 1L;
   private Name _name;

   public NameNotFoundRepositoryException(String message, Name name) {
      super(message);
      _name = name;
   }

   public Name getName() {

      return _name;
   }
}

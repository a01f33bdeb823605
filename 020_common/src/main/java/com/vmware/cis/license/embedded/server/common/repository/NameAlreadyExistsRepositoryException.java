/*
 * Repository exception that Repository.add declares for an entry that already exists; it carries
 * the clashing Name.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public class NameAlreadyExistsRepositoryException extends RepositoryException {

   private static final long serialVersionUID = 1L;
   private Name _name;

   public NameAlreadyExistsRepositoryException(String message, Name name) {
      super(message);
      _name = name;
   }

   public Name getName() {

      return _name;
   }
}

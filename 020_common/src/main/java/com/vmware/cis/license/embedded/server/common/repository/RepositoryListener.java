/*
 * Callbacks that receive the Name of each entry added to, modified in or deleted from a
 * repository.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public interface RepositoryListener {

   void handleAdd(Name addedElement);
   void handleModify(Name modifiedElement);
   void handleDelete(Name deletedElement);
}

/*
 * A repository that keeps nothing. Adds, deletes and clear have no effect, addOrModify and modify
 * hand back the attributes they were given, and both searches return null rather than a
 * collection. Members not overridden here are inherited from BaseRepositoryImpl.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.util.Collection;

public class NoOpRepositoryImpl extends BaseRepositoryImpl {

   @Override
   public void add(Name name, Attributes attributes)
         throws NameAlreadyExistsRepositoryException, RepositoryException {
   }

   @Override
   public Attributes addOrModify(Name name, Attributes attributes)
         throws RepositoryException {
      // Returns the input unchanged, so a caller that uses the result sees what it passed in,
      // although nothing was stored.
      return attributes;
   }

   @Override
   public Attributes modify(Name name, Attributes attributes)
         throws NameNotFoundRepositoryException, RepositoryException {
      return attributes;
   }

   @Override
   public Collection<SearchResult> search(Name[] matchingNames,
      Attributes matchingAttributes, String[] attributesToReturn,
      SearchParameters searchParameters) throws RepositoryException {
      // Returns null, not an empty collection, so a caller must test the result before iterating
      // it.
      return null;
   }

   @Override
   public Collection<SearchResult> search(SearchPredicate searchPredicate,
      String[] attributesToReturn, SearchParameters searchParameters)
      throws RepositoryException {
      // Returns the same null result as the other search.
      return null;
   }

   @Override
   public void delete(Name[] names, boolean skipMissing)
      throws RepositoryException {
   }

   @Override
   public void clear() throws RepositoryException {
   }
}

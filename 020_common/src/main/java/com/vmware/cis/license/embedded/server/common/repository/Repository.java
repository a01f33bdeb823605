/*
 * Storage of named entries, each holding a set of attributes, with add, modify, search, range
 * search, count, delete and clear operations. Name and Attributes instances for it come from
 * buildName and buildAttributes. Registered RepositoryListener instances receive handleAdd,
 * handleModify and handleDelete callbacks.
 */
package com.vmware.cis.license.embedded.server.common.repository;

import com.vmware.cis.license.embedded.server.common.SearchParameters;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface Repository {

   /**
    * Id of the attribute that holds an entry's object class.
    */
   String OBJECT_CLASS_ATTR = "ObjectClass";

   void add(Name name, Attributes attributes) throws NameAlreadyExistsRepositoryException, RepositoryException;
   /**
    * Declares neither name-specific exception, unlike add and modify.
    */
   Attributes addOrModify(Name name, Attributes attributes) throws RepositoryException;
   Attributes modify(Name name, Attributes attributes) throws NameNotFoundRepositoryException, RepositoryException;
   Collection<SearchResult> search(Name[] baseDn, Attributes matchAttributes, String[] attributes, SearchParameters searchParameters) throws RepositoryException;

   /**
    * Takes a predicate tree in place of base names and match attributes; paging still comes from
    * SearchParameters.
    */
   Collection<SearchResult> search(SearchPredicate predicate,
                                   String[] attributes,
                                   SearchParameters searchParameters) throws RepositoryException;
   
   Collection<SearchResult> searchByRange(Name baseDn, Name rangeId, Attributes matchAttributes, String[] attributes, Comparator<Name> comparator) throws RepositoryException;
   long getSearchResultsCount(String idProperty) throws RepositoryException;

   void delete(Name[] nameToDelete, boolean wholeSubtree) throws RepositoryException;
   void clear() throws RepositoryException;

   Name buildName(String parentName, String name);
   Attributes buildAttributes();

   void registerListeners(List<RepositoryListener> listeners);
}

package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryListener;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Implements Repository and acts as cache. Composes underlying repository to fetch
 * objects and keeps them in time based caches which expire after the given refresh interval.
 * Writes go to the underlying repository and then update the cache.
 */
public class CacheRepositoryImpl extends BaseRepositoryImpl
                                 implements Repository, InvalidationCallback {

   private static final Log _log = LogFactory.getLog(CacheRepositoryImpl.class);

   /**
    * Upper bound on the number of per-name attribute sets kept in the cache.
    */
   private static final int MAX_NAME_CACHE_OBJECTS = 2000;

   // Names are only cached per object class, so few entries are kept
   private static final int MAX_OBJ_CLASS_CACHE_OBJECTS = 10;

   // by default cache refresh interval of 10 minutes
   private static final long DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS = 600; //10 minutes

   final Cache<Name, Attributes> _nameToAttributesCache;

   // Optimization reducing search space for given object class.
   // During read cache objects by object class,
   // during write append/drop names to object class entry in cache.
   final Cache<String, Set<Name>> _objClassToNamesCache;

   private final Repository _repository;

   /*
    * Create cache repository
    *
    * @param repository - underlying repository
    */
   public CacheRepositoryImpl(Repository repository) {
      this(repository, DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS);
   }

   /*
    * Create cache repository
    *
    * @param repository - underlying repository
    * @param cacheRefreshIntervalInSeconds - time after which cached entries expire
    */
   public CacheRepositoryImpl(Repository repository, long cacheRefreshIntervalInSeconds) {
      _repository = repository;
      // The interval is given in seconds and the cache takes milliseconds, so the default of 600
      // becomes 600000.
      _nameToAttributesCache = new SimpleTimeBasedCacheImpl<Name, Attributes>(
            cacheRefreshIntervalInSeconds * 1000, MAX_NAME_CACHE_OBJECTS);
      _objClassToNamesCache = new SimpleTimeBasedCacheImpl<String, Set<Name>>(
            cacheRefreshIntervalInSeconds * 1000, MAX_OBJ_CLASS_CACHE_OBJECTS);
   }

   public void add(Name name, Attributes attributes)
      throws NameAlreadyExistsRepositoryException, RepositoryException
   {
      try {
         // The write reaches the underlying repository first. If it throws, the cache is not
         // changed.
         _repository.add(name, attributes);
         refreshCacheOnWrite(name, attributes);
      } catch (NameAlreadyExistsRepositoryException ex) {
         throw ex;
       } catch (RepositoryException ex) {
          throw ex;
      }
   }

   public Attributes addOrModify(Name name, Attributes attributes)
      throws RepositoryException
   {
      try {
         // The cache stores the attributes the repository returns, not the ones that were passed
         // in, because they can differ after a merge.
         Attributes resultAttributes = _repository.addOrModify(name, attributes);
         refreshCacheOnWrite(name, resultAttributes);

         return resultAttributes;
       } catch (RepositoryException ex) {
          throw ex;
       }
   }

   public Attributes modify(Name name, Attributes attributes)
      throws NameNotFoundRepositoryException, RepositoryException
   {
      try {
         Attributes resultAttributes = _repository.modify(name, attributes);
         refreshCacheOnWrite(name, resultAttributes);

         return resultAttributes;
      } catch (NameNotFoundRepositoryException ex) {
         throw ex;
      } catch (RepositoryException ex) {
         throw ex;
      }
   }

   /**
    * The object class shortcut applies only when no names are given and the filter contains
    * ObjectClass. If no name set is cached, the search goes to the repository.
    */
   public synchronized Collection<SearchResult> search(Name[] matchingNames,
         Attributes matchingAttributes, String[] attributesToReturn,
         SearchParameters searchParameters) throws RepositoryException
   {
      Name[] namesToSearch = matchingNames;

      // If this is an objectClass based search and names list is empty then
      // check cached names that have same objectClass
      if (Util.isNullOrEmpty(matchingNames) && matchingAttributes != null
            && matchingAttributes.get("ObjectClass") != null) {
         String objClass = matchingAttributes.get("ObjectClass").getValue();

         Set<Name> objClassNames = _objClassToNamesCache.get(objClass);

         if (objClassNames != null) {
            namesToSearch = objClassNames.toArray(new Name[objClassNames.size()]);
         }
      }

      Collection<SearchResult> results;
      // Only a null names array falls back to the repository attribute search. A non-empty or
      // empty array goes to searchByNames, and an empty array gives no results.
      if (namesToSearch != null) {
         results = searchByNames(namesToSearch, matchingAttributes,
                                 attributesToReturn, searchParameters);
      } else {
         results = searchRepositoryByAttributes(matchingAttributes,
                                    attributesToReturn, searchParameters);
      }

      return results;
   }

   public synchronized Collection<SearchResult> search(SearchPredicate searchPredicate,
                                          String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException
   {
      // Predicate searches bypass the cache
      return _repository.search(searchPredicate, attributesToReturn, searchParameters);
   }

   public void delete(Name[] names, boolean skipMissing) throws RepositoryException {
      try {
         // The names are removed from the cache only after the underlying delete succeeds.
         _repository.delete(names, skipMissing);

         if (names != null) {
            for (Name name : names) {
               refreshCacheOnWrite(name, null);
            }
         }
      } catch (NameNotFoundRepositoryException ex) {
         throw ex;
      } catch (RepositoryException ex) {
         //Not sure about the state of operation, invalidate cached entries of these names
         if (names != null && names.length > 0) {
            for (Name name : names) {
               _nameToAttributesCache.invalidate(name);
               _objClassToNamesCache.invalidate(name.getObjClass());
            }
         }

         throw ex;
      }
   }

   /* (non-Javadoc)
    * @see com.vmware.cis.license.embedded.server.common.repository.Repository#clear()
    */
   public void clear() throws RepositoryException {
      try {
         // The finally block clears the cache even when the underlying clear throws, so no stale
         // entries stay behind.
         _repository.clear();
      } finally {
         invalidate();
      }
   }

   /* (non-Javadoc)
    * @see com.vmware.cis.license.embedded.server.common.repository.Repository#registerListeners(java.util.List)
    */
   public void registerListeners(List<RepositoryListener> listeners) {
      // Listeners are registered on the underlying repository, which performs the writes. This
      // instance's own listener list stays empty.
      _repository.registerListeners(listeners);
   }

   /**
    * Callback entry point that drops every cached name and object class entry.
    */
   public void invalidate() {
      //clear whole cache
      invalidateCache();
   }

   private Collection<SearchResult> searchByNames(Name[] matchingNames, Attributes matchingAttributes,
                                          String[] attributesToReturn, SearchParameters searchParameters)
                                          throws RepositoryException
   {
      assert matchingNames != null;

      if (_log.isTraceEnabled()) {
         _log.trace("Searching names so use cache");
      }

      // Cache hits and repository results for cache misses are combined here before the filters
      // run on them.
      Map<Name, Attributes> matchedNameToAttributes = new HashMap<Name, Attributes>();
      Set<Name> missingNamesInCache = new HashSet<Name>();

      for (Name name: matchingNames) {
         // Cache only holds complete lists of attributes. Attributes
         // returned to user are filtered according to attributesToReturn
         final Attributes attributes = _nameToAttributesCache.get(name);
         if (attributes == null) {
            if (_log.isTraceEnabled()) {
               _log.trace("Cache miss for name: " + name.toString());
            }
            missingNamesInCache.add(name);
         } else {
            if (_log.isTraceEnabled()) {
               _log.trace("Cache hit for name: " + name.toString());
            }
            matchedNameToAttributes.put(name, attributes);
         }
      }

      // Only names missing from the cache trigger a repository call, and all of them are sent in
      // one search.
      if (missingNamesInCache.size() > 0) {
         final Collection<SearchResult> missingNamesSearchResults =
            searchRepositoryByNames(missingNamesInCache.toArray(new Name[missingNamesInCache.size()]),
                                    matchingAttributes, attributesToReturn, searchParameters);
         for (SearchResult searchResult : missingNamesSearchResults) {
            final Name name = searchResult.getName();
            final Attributes attributes = searchResult.getAttributes();

            // A repository result with no attributes is treated as not found.
            if (attributes != null) {
               matchedNameToAttributes.put(name, attributes);
            }
         }
      }

      // To preserve the order of matchingNames and matchedNameToAttributes
      Map<Name, Attributes> matchedNameToAttributesOrdered = new LinkedHashMap<Name, Attributes>();

      // The results follow the order of matchingNames. A name given twice appears once, in its
      // first position.
      for(Name name: matchingNames) {
         if (matchedNameToAttributes.get(name) != null) {
            matchedNameToAttributesOrdered.put(name, matchedNameToAttributes.get(name));
         }
      }
      // Cached sets are complete, so the matching filter and the return filter are applied here to
      // hits and fetched entries alike.
      final Collection<SearchResult> result =
         filterMatchedNames(matchedNameToAttributesOrdered, matchingAttributes, attributesToReturn);

      return result;
   }

   private Collection<SearchResult> searchRepositoryByNames(Name[] matchingNames,
                                                    Attributes matchingAttributes,
                                                    String[] attributesToReturn,
                                                    SearchParameters searchParameters)
         throws RepositoryException
   {
      Collection<SearchResult> searchResults =
         _repository.search(matchingNames, matchingAttributes, attributesToReturn, searchParameters);

      //In case user asked for only some of the attributes we don't add value to cache.
      //Cache is filled only when fetching complete set of attributes.
      if (attributesToReturn == null) {
         // Only complete attribute sets go into the cache, because a partial set would later be
         // served as the whole object.
         refreshCacheOnReadForMatchingNames(matchingAttributes, searchResults);
      }

      return searchResults;
   }

   private Collection<SearchResult> searchRepositoryByAttributes(Attributes matchingAttributes,
         String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException
   {
      Collection<SearchResult> searchResults =
         _repository.search(null, matchingAttributes, attributesToReturn, searchParameters);

      //In case user asked for only some of the attributes we don't add value to cache.
      //Cache is filled only when fetching complete set of attributes.
      if (attributesToReturn == null) {
         refreshCacheOnReadForMatchingAttributes(matchingAttributes, searchResults);
      }

      return searchResults;
   }

   private void refreshCacheOnReadForMatchingNames(Attributes matchingAttributes,
                                                   Collection<SearchResult> searchResults) {
      String objClass = null;
      // Names can be tied to a class only when ObjectClass is the only filter attribute. Any other
      // filter would narrow the set.
      if (matchingAttributes != null &&
            matchingAttributes.get("ObjectClass") != null &&
            matchingAttributes.getAll().size() == 1) {
         //Search only by objectClass, so the results belong to that objectClass
         objClass = matchingAttributes.get("ObjectClass").getValue();
      }

      Set<Name> objClassNames = new HashSet<Name>();

      for (SearchResult searchResult : searchResults) {
         Name name = searchResult.getName();
         Attributes attributes = searchResult.getAttributes();

         _nameToAttributesCache.put(name, attributes);

         if (objClass != null) {
            objClassNames.add(name);
         }
      }

      if (objClass != null) {
         // A search by names covers only some names of the class, so they extend the cached class
         // set instead of replacing it.
         appendNamesToObjClassNamesCache(objClass, objClassNames);
      }
   }

   private void refreshCacheOnReadForMatchingAttributes(Attributes matchingAttributes,
         Collection<SearchResult> searchResults) {
      String objClass = null;
      if (matchingAttributes != null &&
            matchingAttributes.get("ObjectClass") != null &&
            matchingAttributes.getAll().size() == 1) {
         //We have search with objectClass equality search semantics which would produce
         //complete set of elements of a particular objectClass
         objClass = matchingAttributes.get("ObjectClass").getValue();
      }

      Set<Name> objClassNames = new HashSet<Name>();

      for (SearchResult searchResult : searchResults) {
         Name name = searchResult.getName();
         Attributes attributes = searchResult.getAttributes();

         _nameToAttributesCache.put(name, attributes);

         if (objClass != null) {
            objClassNames.add(name);
         }
      }

      if (objClass != null) {
         // A search by class alone returns every entry of the class, so the cached set is replaced
         // as a whole.
         replaceNamesInObjClassNamesCache(objClass, objClassNames);
      }
   }

   /**
    * Null attributes means the name was deleted. Its attributes are removed and it is dropped from
    * its class set.
    */
   private void refreshCacheOnWrite(Name name, Attributes attributes) {
      //n.b. attributes==null case implies that name should be deleted
      final String objClass = name.getObjClass();

      if (attributes != null) {
         _nameToAttributesCache.put(name, attributes);

         appendNamesToObjClassNamesCache(objClass, new HashSet<Name>(Arrays.asList(name)));
      } else {
         _nameToAttributesCache.invalidate(name);

         dropNamesFromObjClassNamesCache(objClass, new HashSet<Name>(Arrays.asList(name)));
      }
   }

   private synchronized void appendNamesToObjClassNamesCache(String objClass, Set<Name> objClassNamesToAdd) {
      // Names are added only to a class set that is already cached. A partial set alone would make
      // later class searches miss entries.
      if (Util.isNullOrEmpty(objClassNamesToAdd)) {
         return;
      }

      //Only extend a set which is already cached; otherwise the names are dropped
      Set<Name> existingObjClassNames = _objClassToNamesCache.get(objClass);
      if (existingObjClassNames != null) {
         // A new set replaces the cached one and the old set is not changed, so arrays already
         // built from the old set stay valid.
         Set<Name> newObjClassNames = new HashSet<Name>(existingObjClassNames);
         newObjClassNames.addAll(objClassNamesToAdd);
         _objClassToNamesCache.put(objClass, newObjClassNames);
      }
   }

   private void replaceNamesInObjClassNamesCache(String objClass, Set<Name> newObjClassNames) {
      // An empty result is not cached, so the next search for that class goes back to the
      // repository.
      if (Util.isNullOrEmpty(newObjClassNames)) {
         return;
      }

      _objClassToNamesCache.put(objClass, newObjClassNames);
   }

   private synchronized void dropNamesFromObjClassNamesCache(String objClass, Set<Name> objClassNamesToDrop) {
      Set<Name> existingObjClassNames = _objClassToNamesCache.get(objClass);
      if (existingObjClassNames != null) {
         Set<Name> newObjClassNames = new HashSet<Name>(existingObjClassNames);
         newObjClassNames.removeAll(objClassNamesToDrop);

         // The entry is removed instead of storing an empty set, so the next search for the class
         // goes back to the repository.
         if (newObjClassNames.size() == 0) {
            //No names left for this objectClass, drop the entry
            _objClassToNamesCache.invalidate(objClass);
         } else {
            _objClassToNamesCache.put(objClass, newObjClassNames);
         }
      }
   }

   private void invalidateCache() {
      _nameToAttributesCache.invalidate();

      _objClassToNamesCache.invalidate();
   }
}

/*
 * Keeps a second repository as a read copy of a first one: each write goes to the source
 * repository first and is then replayed on the shadow, while both searches are answered only from
 * the shadow. One flag, guarded by _shadowLock, records whether the shadow is taken to match the
 * source. Any unexpected failure on either side, or a call to invalidate, clears that flag. While
 * it is clear, writes touch only the source, and the next search rebuilds the shadow from a search
 * of the source before running. Each public data call is packaged as an Operation so the same call
 * can be run against either repository.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.misc.InvalidationCallback;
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

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MirrorRepositoryImpl implements Repository, InvalidationCallback {

   private static final Log _log = LogFactory.getLog(MirrorRepositoryImpl.class);

   /**
    * The source of record: writes reach it first, and only its failures are reported to the
    * caller.
    */
   private final Repository _sourceRepository;
   /**
    * Serves every search; it is written only by executeWriteOperation after a source write, or
    * rebuilt by resyncShadowRepository.
    */
   private final Repository _shadowRepository;
   /**
    * Starts false, so the first search after construction rebuilds the shadow before reading it.
    * It is read and written only while _shadowLock is held.
    */
   boolean _isShadowRepositorySynced = false;
   /**
    * Guards the sync flag and the rebuild. It is separate from the instance monitor that
    * executeWriteOperation holds, and searches never take that monitor.
    */
   private final Object _shadowLock = new Object();

   public MirrorRepositoryImpl(Repository sourceRepository,
                               Repository shadowRepository) {
      this._sourceRepository = sourceRepository;
      this._shadowRepository = shadowRepository;
   }

   @Override
   public void add(Name name, Attributes attributes)
         throws NameAlreadyExistsRepositoryException, RepositoryException {
      executeWriteOperation(createAddOperation(name, attributes));
   }

   @Override
   public Attributes addOrModify(final Name name,
                                 final Attributes attributes)
         throws RepositoryException {
      // The value returned is the shadow's result when the shadow write runs and succeeds;
      // otherwise it is the source's result.
      Attributes result =
            executeWriteOperation(createAddOrModifyOperation(name, attributes));
      return result;
   }

   @Override
   public Attributes modify(final Name name, final Attributes attributes)
         throws NameNotFoundRepositoryException, RepositoryException {
      // As with addOrModify, the caller gets the shadow's result when the shadow write succeeds,
      // else the source's.
      Attributes result =
            executeWriteOperation(createModifyOperation(name, attributes));
      return result;
   }

   @Override
   public Collection<SearchResult> search(final Name[] matchingNames,
                                          final Attributes matchingAttributes,
                                          final String[] attributesToReturn,
                                          final SearchParameters searchParameters)
         throws RepositoryException {
      // Answered from the shadow, which is rebuilt first if the flag is clear; the source is not
      // searched on this path.
      Collection<SearchResult> result =
            executeReadOperation(createSearchOperation(matchingNames,
                                                       matchingAttributes,
                                                       attributesToReturn,
                                                       searchParameters));
      return result;
   }

   @Override
   public Collection<SearchResult> search(final SearchPredicate searchPredicate,
                                          final String[] attributesToReturn,
                                          final SearchParameters searchParameters)
         throws RepositoryException {
      Collection<SearchResult> result =
            executeReadOperation(createSearchOperation(searchPredicate,
                                                       attributesToReturn,
                                                       searchParameters));
      return result;
   }

   /**
    * Not supported.
    *
    * @throws UnsupportedOperationException
    *            {@inheritDoc}
    */
   @Override
   public Collection<SearchResult> searchByRange(Name firstEntryInRange,
                                                 Name lastEntryInRange,
                                                 Attributes matchingAttributes,
                                                 String[] attributesToReturn,
                                                 Comparator<Name> entryComparator)
         throws RepositoryException {
      throw new UnsupportedOperationException("Operation not supported");
   }

   /**
    * Not supported.
    *
    * @throws UnsupportedOperationException
    *            {@inheritDoc}
    */
   @Override
   public long getSearchResultsCount(String matchingObjClassAttribute)
         throws RepositoryException {
      throw new UnsupportedOperationException("Operation not supported");
   }

   @Override
   public void delete(Name[] names,
                      boolean skipMissing)
         throws RepositoryException {
      executeWriteOperation(createDeleteOperation(names, skipMissing));
   }

   @Override
   public void clear() throws RepositoryException {
      executeWriteOperation(createClearOperation());
   }

   @Override
   public Name buildName(String objClass, String objId) {
      // Names and attributes are built by the source, and the same objects are then handed to both
      // the source and the shadow by each write.
      return _sourceRepository.buildName(objClass, objId);
   }

   @Override
   public Attributes buildAttributes() {
      return _sourceRepository.buildAttributes();
   }

   @Override
   public void registerListeners(List<RepositoryListener> listeners) {
      // Listeners are registered only on the source, not on the shadow.
      _sourceRepository.registerListeners(listeners);
   }

   /**
    * Entry point for InvalidationCallback. It only clears the sync flag and touches neither
    * repository, so the next search pays for the rebuild.
    */
   public void invalidate() {
      markShadowRepositoryAsOutOfSync();
   }

   /**
    * Taking _shadowLock makes this wait for any rebuild in progress. The false written here
    * therefore lands after that rebuild's final true, and the invalidation is not lost.
    */
   private void markShadowRepositoryAsOutOfSync() {
      synchronized (_shadowLock) {
         if (_log.isInfoEnabled()) {
            _log.info("Marking shadow repository as out of sync");
         }
         _isShadowRepositorySynced = false;
      }
   }

   /**
    * Rebuilds the shadow. It clears the shadow, searches the source with no names, no attributes
    * and SearchParameters.EMPTY, and then adds or modifies each returned entry in the shadow.
    */
   private void resyncShadowRepository() throws RepositoryException {
      // The only caller already holds _shadowLock; Java monitors are reentrant, so entering it
      // again here does not block.
      synchronized (_shadowLock) {
         if (_isShadowRepositorySynced) {
            // skip if already resynced
            return;
         }

         if (_log.isInfoEnabled()) {
            _log.info("Resyncing shadow repository");
         }
         // Clearing first drops shadow entries absent from the source's result, which addOrModify
         // alone would leave behind.
         _shadowRepository.clear();
         Collection<SearchResult> sourceRepositoryData =
               _sourceRepository.search(null, null, null, SearchParameters.EMPTY);

         for (SearchResult searchResult : sourceRepositoryData) {
            _shadowRepository.addOrModify(searchResult.getName(),
                                          searchResult.getAttributes());
         }
         // Set only after every entry has been copied. If clear, search or any addOrModify throws,
         // the flag stays false and the exception reaches the searching caller. The next search
         // then retries the whole rebuild.
         _isShadowRepositorySynced = true;
         if (_log.isInfoEnabled()) {
            _log.info("Mirror repository resynced");
         }
      }
   }

   /**
    * Runs op on the source, then mirrors it on the shadow. The method is synchronized on this
    * instance, so at most one write runs at a time. Source failures are rethrown to the caller;
    * shadow failures are only logged and mark the shadow stale.
    */
   private synchronized <T> T executeWriteOperation(Operation<T> op)
         throws RepositoryException {
      if (_log.isDebugEnabled()) {
         _log.debug("Executing operation: " + op.getName());
      }
      T result;

      try {
         // The source goes first, so a write that fails there is never applied to the shadow.
         result = op.execute(_sourceRepository);
      } catch (RuntimeException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Received error during the execution of operation: "
                  + op.getName(), e);
         }
         // A runtime failure may have left the source partly changed, so the shadow is no longer
         // assumed to match it.
         markShadowRepositoryAsOutOfSync();
         throw e;
      } catch (RepositoryException e) {
         // Example: add on a name that already exists throws NameAlreadyExistsRepositoryException
         // here. The flag stays set, nothing is logged, and the exception reaches the caller.
         if (!(e instanceof NameAlreadyExistsRepositoryException
               || e instanceof NameNotFoundRepositoryException)) {
            // No need to invalidate the shadow repository if 
            // NameAlreadyExistsRepositoryException or 
            // NameNotFoundRepositoryException was thrown.
            if (_log.isWarnEnabled()) {
               _log.warn("Received error during the execution of operation: "
                     + op.getName(), e);
            }
            markShadowRepositoryAsOutOfSync();
         }
         throw e;
      }

      // _shadowLock is held only to read the flag; the method's own monitor keeps shadow writes in
      // the same order as the source writes.
      // A skipped write is not lost, because the next read rebuilds the shadow from the source.
      synchronized (_shadowLock) {
         if (!_isShadowRepositorySynced) {
            if (_log.isDebugEnabled()) {
               _log.debug("Shadow repository is out of sync so skip the operation: "
                     + op.getName());
            }
            return result;
         }
      }

      try {
         // If the shadow throws, this assignment never completes and the source's result from
         // above is what gets returned.
         result = op.execute(_shadowRepository);
         if (_log.isDebugEnabled()) {
            _log.debug("Successfully executed operation: " + op.getName());
         }
      } catch (Exception e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Received error during the execution of mirror operation: "
                  + op.getName(), e);
         }
         markShadowRepositoryAsOutOfSync();
      }

      return result;
   }

   /**
    * Not synchronized on this instance, so searches run while a write holds the instance monitor.
    * The flag check and any rebuild happen under _shadowLock, but the search itself runs on the
    * shadow after that lock is released.
    */
   private <T> T executeReadOperation(Operation<T> op)
         throws RepositoryException {
      if (_log.isDebugEnabled()) {
         _log.debug("Executing operation: " + op.getName());
      }

      synchronized (_shadowLock) {
         if (!_isShadowRepositorySynced) {
            // If the rebuild throws, the exception propagates and op is never run.
            resyncShadowRepository();
         }
      }
      T result = op.execute(_shadowRepository);
      if (_log.isDebugEnabled()) {
         _log.debug("Successfully executed operation: " + op.getName());
      }

      return result;
   }

   /**
    * One repository call with its arguments bound, which can run against either repository.
    * getName labels the call in log messages.
    */
   private interface Operation<T> {
      T execute(Repository r) throws RepositoryException;

      String getName();
   }

   /**
    * Each factory is static and captures its arguments in an anonymous Operation, so one object is
    * executed on the source and then on the shadow.
    */
   private static Operation<Void> createAddOperation(final Name name,
                                                     final Attributes attributes) {
      Operation<Void> addOperation = new Operation<Void>() {
         @Override
         public Void execute(Repository r) throws RepositoryException {
            r.add(name, attributes);
            // Void has no instance, so null is the only value available to return.
            return null;
         }

         @Override
         public String getName() {
            return "MirrorRepository-Add";
         }
      };

      return addOperation;
   }

   private static Operation<Attributes> createAddOrModifyOperation(final Name name,
                                                                   final Attributes attributes) {
      Operation<Attributes> addOrModifyOperation = new Operation<Attributes>() {
         @Override
         public Attributes execute(Repository r) throws RepositoryException {
            Attributes result = r.addOrModify(name, attributes);
            return result;
         }

         @Override
         public String getName() {
            return "MirrorRepository-AddOrModify";
         }
      };

      return addOrModifyOperation;
   }

   private static Operation<Attributes> createModifyOperation(final Name name,
                                                              final Attributes attributes) {
      Operation<Attributes> modifyOperation = new Operation<Attributes>() {
         @Override
         public Attributes execute(Repository r) throws RepositoryException {
            Attributes result = r.modify(name, attributes);
            return result;
         }

         @Override
         public String getName() {
            return "MirrorRepository-Modify";
         }
      };
      return modifyOperation;
   }

   /**
    * Both search factories run only through executeReadOperation, so they execute on the shadow
    * alone.
    */
   private static Operation<Collection<SearchResult>> createSearchOperation(final Name[] matchingNames,
                                                                            final Attributes matchingAttributes,
                                                                            final String[] attributesToReturn,
                                                                            final SearchParameters searchParameters) {
      Operation<Collection<SearchResult>> searchOperation = new Operation<Collection<SearchResult>>() {
         @Override
         public Collection<SearchResult> execute(Repository r)
               throws RepositoryException {
            return r.search(matchingNames,
                            matchingAttributes,
                            attributesToReturn,
                            searchParameters);
         }

         @Override
         public String getName() {
            return "MirrorRepository-Search";
         }
      };
      return searchOperation;
   }

   private static Operation<Collection<SearchResult>> createSearchOperation(final SearchPredicate searchPredicate,
                                                                            final String[] attributesToReturn,
                                                                            final SearchParameters searchParameters) {
      Operation<Collection<SearchResult>> searchOperation = new Operation<Collection<SearchResult>>() {
         @Override
         public Collection<SearchResult> execute(Repository r)
               throws RepositoryException {
            return r.search(searchPredicate, attributesToReturn, searchParameters);
         }

         @Override
         public String getName() {
            return "MirrorRepository-Search";
         }
      };
      return searchOperation;
   }

   private static Operation<Void> createDeleteOperation(final Name[] names,
                                                        final boolean skipMissing) {
      Operation<Void> deleteOperation = new Operation<Void>() {
         @Override
         public Void execute(Repository r) throws RepositoryException {
            // skipMissing is passed unchanged to both the source and the shadow.
            r.delete(names, skipMissing);
            return null;
         }

         @Override
         public String getName() {
            return "MirrorRepository-Delete";
         }

      };
      return deleteOperation;
   }

   /**
    * Clear goes through the write path, so it empties the source and then the shadow, and it
    * leaves the sync flag set when both succeed.
    */
   private static Operation<Void> createClearOperation() {
      Operation<Void> clearOperation = new Operation<Void>() {
         @Override
         public Void execute(Repository r) throws RepositoryException {
            r.clear();
            return null;
         }

         @Override
         public String getName() {
            return "MirrorRepository-Clear";
         }
      };
      return clearOperation;
   }
}

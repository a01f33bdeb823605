/*
 * Wraps another repository so that each data call runs through RetryOperationImpl. The strategy
 * approves a retry for IllegalStateException and for repository errors other than
 * name-already-exists and name-not-found. Add and delete also supply a fallback operation; the
 * other calls supply none. Name and attribute building and listener registration pass straight
 * through without retry. A failure that outlasts the retries is rethrown as a RepositoryException
 * or RuntimeException, and any other checked exception is wrapped in a RepositoryException.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.ft.Operation;
import com.vmware.cis.license.common.ft.RetryStrategy;
import com.vmware.cis.license.common.ft.impl.RetryOperationImpl;
import com.vmware.cis.license.common.ft.impl.RetryStrategyImpl;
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

public class RetryRepositoryImpl implements Repository {
   /**
    * Used by the one-argument constructor. RetryStrategyImpl receives it as maxAttempts and
    * decides what it means.
    */
   private static final int DEFAULT_MAX_RETRY_ATTEMPTS = 2;

   private final Repository _repository;
   /**
    * Not final, so setMaxRetryAttempts can swap it. executeWithRetry reads it when it builds each
    * RetryOperationImpl, so a call already running keeps the strategy it started with.
    */
   private RetryStrategy _retryStrategy;

   public RetryRepositoryImpl(Repository repository) {
      this(repository, DEFAULT_MAX_RETRY_ATTEMPTS);
   }

   public RetryRepositoryImpl(Repository repository, int maxRetryAttempts) {
      _repository = repository;
      _retryStrategy = new RepositoryRetryStrategyImpl(maxRetryAttempts);
   }

   /**
    * Replaces the retry strategy with one that allows the given maximum
    * number of retry attempts for a single failing operation.
    * 
    * @param maxRetryAttempts
    *           - number of attempts to retry an operation before giving up.
    */
   void setMaxRetryAttempts(int maxRetryAttempts) {
      _retryStrategy = new RepositoryRetryStrategyImpl(maxRetryAttempts);
   }

   @Override
   public void add(Name name, Attributes attributes)
      throws NameAlreadyExistsRepositoryException, RepositoryException {
      // The fallback is addOrModify on the same name and attributes. Both are
      // Operation<Attributes>, as the two-operation executeWithRetry requires. The returned
      // attributes are discarded because add returns nothing.
      executeWithRetry(createAddOperation(name, attributes),
         createAddOrModifyOperation(name, attributes));
   }

   @Override
   public Attributes addOrModify(final Name name, final Attributes attributes)
      throws RepositoryException {
      // No fallback is given here; this same operation is the fallback that add uses.
      Attributes result =
         executeWithRetry(createAddOrModifyOperation(name, attributes));
      return result;
   }

   @Override
   public Attributes modify(final Name name, final Attributes attributes)
      throws NameNotFoundRepositoryException, RepositoryException {
      Attributes result =
         executeWithRetry(createModifyOperation(name, attributes));
      return result;
   }

   @Override
   public Collection<SearchResult> search(final Name[] matchingNames,
                                          final Attributes matchingAttributes,
                                          final String[] attributesToReturn,
                                          final SearchParameters searchParameters)
         throws RepositoryException {
      // Searches go through the same retry strategy as writes; there is no separate policy for
      // reads.
      return executeWithRetry(createSearchOperation(matchingNames,
                                                    matchingAttributes,
                                                    attributesToReturn,
                                                    searchParameters));
   }

   @Override
   public Collection<SearchResult> search(final SearchPredicate searchPredicate,
                                          final String[] attributesToReturn,
                                          final SearchParameters searchParameters)
         throws RepositoryException {
      return executeWithRetry(createSearchOperation(searchPredicate,
                                                    attributesToReturn,
                                                    searchParameters));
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
   public void delete(Name[] names, boolean skipMissing)
      throws RepositoryException {
      // The fallback is the same delete with skipMissing forced to true, whatever the caller
      // passed.
      executeWithRetry(createDeleteOperation(names, skipMissing),
         createDeleteOperation(names, true));
   }

   @Override
   public void clear() throws RepositoryException {
      executeWithRetry(createClearOperation());
   }

   @Override
   public Name buildName(String objClass, String objId) {
      // These pass-throughs call the wrapped repository once with no retry, so any failure reaches
      // the caller directly.
      return _repository.buildName(objClass, objId);
   }

   @Override
   public Attributes buildAttributes() {
      return _repository.buildAttributes();
   }

   @Override
   public void registerListeners(List<RepositoryListener> listeners) {
      _repository.registerListeners(listeners);
   }

   /**
    * RetryStrategy implementation that retries on {@link IllegalStateException}
    * and on {@link RepositoryException}s other than name-already-exists and
    * name-not-found errors.
    */
   private static class RepositoryRetryStrategyImpl extends RetryStrategyImpl {

      /**
       * maxAttempts is passed through to RetryStrategyImpl, which decides how it is applied.
       */
      public RepositoryRetryStrategyImpl(int maxAttempts) {
         super(maxAttempts);
      }

      /**
       * Returns true for IllegalStateException and for any RepositoryException except the two name
       * errors; every other exception, runtime or checked, gets false. Example: modify on a
       * missing name throws NameNotFoundRepositoryException, this returns false, and the error
       * reaches the caller.
       */
      public boolean isRetryAppropriate(Exception exception, String methodName) {
         if (exception instanceof IllegalStateException) {
            return true;
         }
         if (exception instanceof RepositoryException) {
            if ((exception instanceof NameAlreadyExistsRepositoryException)
               || (exception instanceof NameNotFoundRepositoryException)) {
               // These exceptions are propagated to the caller without retry.
               return false;
            }
            return true;
         }
         return false;
      }

      /**
       * No exception is classed as an authentication failure here, and login does nothing.
       */
      public boolean isNotAuthenticatedError(Exception exception) {
         return false;
      }

      public void login() {
      }
   }

   /**
    * Builds a RetryOperationImpl from the current strategy and the operation. It is created
    * without a type argument, so a raw cast brings it back to Operation<T>.
    */
   @SuppressWarnings("unchecked")
   private <T> T executeWithRetry(Operation<T> operation)
      throws RepositoryException {
      Operation<T> retryOp = (Operation) new RetryOperationImpl(_retryStrategy, operation);

      try {
         return retryOp.execute();
      } catch (Exception e) {
         if (e instanceof RepositoryException) {
            throw (RepositoryException) e;
         } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
         } else {
            throw new RepositoryException(e);
         }
      }
   }

   /**
    * Same as the one-operation form, but also hands RetryOperationImpl a fallback operation. When
    * the fallback runs is decided by RetryOperationImpl, and exceptions are narrowed the same way.
    */
   @SuppressWarnings("unchecked")
   private <T> T executeWithRetry(Operation<T> operation,
                                  Operation<T> fallbackOperation)
         throws RepositoryException {
      Operation<T> retryOp =
            (Operation) new RetryOperationImpl(_retryStrategy,
                                               operation,
                                               fallbackOperation);
      try {
         return retryOp.execute();
      } catch (Exception e) {
         if (e instanceof RepositoryException) {
            throw (RepositoryException) e;
         } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
         } else {
            throw new RepositoryException(e);
         }
      }
   }

   /**
    * Returns the input attributes, not a stored result, because add yields nothing. This gives it
    * the Attributes type its addOrModify fallback has.
    */
   private Operation<Attributes> createAddOperation(final Name name,
                                                    final Attributes attributes) {
      Operation<Attributes> addOperation = new Operation<Attributes>() {
         @Override
         public Attributes execute() throws Exception {
            _repository.add(name, attributes);
            return attributes;
         }

         public String getName() {
            return "Repository-Add";
         }
      };

      return addOperation;
   }

   private Operation<Attributes> createAddOrModifyOperation(final Name name,
                                                            final Attributes attributes) {
      // Unlike the mirror operations, these take no repository argument: each anonymous class
      // calls the enclosing instance's _repository, which is why the factories are not static.
      Operation<Attributes> addOrModifyOperation = new Operation<Attributes>() {
         @Override
         public Attributes execute() throws Exception {
            Attributes resultAttributes = _repository.addOrModify(name,
                                                                  attributes);
            return resultAttributes;
         }

         public String getName() {
            return "Repository-AddOrModify";
         }
      };

      return addOrModifyOperation;
   }

   private Operation<Attributes> createModifyOperation(final Name name,
                                                       final Attributes attributes) {
      Operation<Attributes> modifyOperation = new Operation<Attributes>() {
         @Override
         public Attributes execute() throws Exception {
            Attributes resultAttributes = _repository.modify(name, attributes);
            return resultAttributes;
         }

         public String getName() {
            return "Repository-Modify";
         }
      };
      return modifyOperation;
   }

   private Operation<Collection<SearchResult>> createSearchOperation(final Name[] matchingNames,
                                                                     final Attributes matchingAttributes,
                                                                     final String[] attributesToReturn,
                                                                     final SearchParameters searchParameters) {
      Operation<Collection<SearchResult>> searchOperation = new Operation<Collection<SearchResult>>() {
         @Override
         public Collection<SearchResult> execute() throws Exception {
            return _repository.search(matchingNames,
                                      matchingAttributes,
                                      attributesToReturn,
                                      searchParameters);
         }

         public String getName() {
            return "Repository-Search";
         }
      };
      return searchOperation;
   }

   private Operation<Collection<SearchResult>> createSearchOperation(final SearchPredicate searchPredicate,
                                                                     final String[] attributesToReturn,
                                                                     final SearchParameters searchParameters) {
      Operation<Collection<SearchResult>> searchOperation = new Operation<Collection<SearchResult>>() {
         @Override
         public Collection<SearchResult> execute() throws Exception {
            return _repository.search(searchPredicate,
                                      attributesToReturn,
                                      searchParameters);
         }

         public String getName() {
            return "Repository-Search";
         }
      };
      return searchOperation;
   }

   private Operation<Void> createDeleteOperation(final Name[] names,
                                                 final boolean skipMissing) {
      Operation<Void> deleteOperation = new Operation<Void>() {
         @Override
         public Void execute() throws Exception {
            // skipMissing is whatever the factory was given: the caller's value for the main
            // operation, and true for the fallback.
            _repository.delete(names, skipMissing);
            return null;
         }

         public String getName() {
            return "Repository-Delete";
         }

      };
      return deleteOperation;
   }

   private Operation<Void> createClearOperation() {
      Operation<Void> clearOperation = new Operation<Void>() {
         @Override
         public Void execute() throws Exception {
            _repository.clear();
            return null;
         }

         public String getName() {
            return "Repository-Clear";
         }
      };
      return clearOperation;
   }
}

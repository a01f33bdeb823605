package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.KeyPredicateMerger;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Data provider decorator which adds support for filters with property
 * predicates using the {@link PropertyPredicate.ComparisonOperator#NOT_IN}
 * comparison operator. {@link KeyPredicateMerger} is applied to each query
 * before it is executed. Queries with such predicates are executed one at a
 * time, the rest are executed together in a batch.
 */
public class NotInSupportBatchDataProvider implements BatchDataProvider {

   private final BatchDataProvider _dataProvider;
   /**
    * Wraps the same underlying provider. It serves single queries and every query containing
    * NOT_IN.
    */
   private final DataProvider _notInSupportDataProvider;

   private final TaskExecutor _taskExecutor;

   public NotInSupportBatchDataProvider(BatchDataProvider dataProvider,
         ExecutorService executorService) {
      assert dataProvider != null;
      assert executorService != null;

      this._dataProvider = dataProvider;
      this._notInSupportDataProvider = new NotInSupportDataProvider(
                                                                    this._dataProvider);
      this._taskExecutor =
            new TaskExecutor(executorService,
                             TaskExecutor.ErrorHandlingPolicy.STRICT);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      assert query != null;

      return this._notInSupportDataProvider.executeQuery(query);
   }

   @Override
   public QuerySchema getSchema() {
      return this._notInSupportDataProvider.getSchema();
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      assert queryBatch != null;

      Collection<BatchPartialResult> partialResults =
            fetchPartialResults(queryBatch);
      // Every query yields exactly one partial result: either an empty result, its own NOT_IN
      // task, or one entry of the shared batch task.
      assert queryBatch.size() == partialResults.size();

      // The following code joins partial results together.

      ResultSet[] results = new ResultSet[queryBatch.size()];
      for (BatchPartialResult partialResult : partialResults) {
         // Partial results arrive in no particular order, and placing each by its index restores
         // the order of queryBatch. For example, with [A with NOT_IN, B, C], the batch task
         // returns B at 1 and C at 2, and A's task returns index 0.
         results[partialResult.index] = partialResult.resultSet;
      }
      return Arrays.asList(results);
   }

   /**
    * Executes the given queries and returns their partial results. Queries
    * without {@link PropertyPredicate.ComparisonOperator#NOT_IN} are executed
    * together in a batch while queries with such predicates in their filters
    * are executed one at a time asynchronously.
    *
    * @param queryBatch Query batch to be executed.
    * @return Partial execution results. It preserves no particular order.
    */
   private Collection<BatchPartialResult> fetchPartialResults(
         Collection<Query> queryBatch) {
      assert queryBatch != null;

      Collection<BatchPartialResult> partialResults = new ArrayList<BatchPartialResult>();
      List<Callable<Collection<BatchPartialResult>>> executableTasks =
            new ArrayList<Callable<Collection<BatchPartialResult>>>();

      List<Query> batchToExecute = new ArrayList<Query>();
      Collection<Integer> batchQueriesIndices = new ArrayList<Integer>();

      int index = 0;
      for (Query originalQuery : queryBatch) {
         // Key predicates are merged before classifying the query, so the NOT_IN check and the
         // batch both see the merged query.
         Query query = KeyPredicateMerger.mergeKeyPredicates(originalQuery);
         if (query == null) {
            // No query is left after merging the key predicates; the result
            // is empty.
            ResultSet emptyResult = ResultSetUtil.emptyResult(originalQuery);
            // An empty result is recorded directly, with no task and no provider call.
            BatchPartialResult partialResult = new BatchPartialResult(
                                                                      index,
                                                                      emptyResult);
            partialResults.add(partialResult);
         } else if (hasNotInOperator(query)) {
            // Each NOT_IN query runs as its own task through the NOT_IN-aware provider.
            Callable<Collection<BatchPartialResult>> executableTask =
                  createTaskForNotInQuery(query, index,
                                          this._notInSupportDataProvider);
            executableTasks.add(executableTask);
         } else {
            // The query and its original index go into parallel lists, so batch results can be
            // mapped back by position.
            batchToExecute.add(query);
            batchQueriesIndices.add(index);
         }
         index++;
      }
      // All remaining queries share one task, so the wrapped provider receives a single batch.
      // This is skipped when nothing is left, so an empty batch is never sent.
      if (!batchToExecute.isEmpty()) {
         executableTasks.add(createTaskForBatchQuery(batchToExecute,
                                                     batchQueriesIndices,
                                                     this._dataProvider));
      }

      // The tasks run on the given executor, so NOT_IN queries and the batch may execute
      // concurrently.
      List<Collection<BatchPartialResult>> tasksResults =
            this._taskExecutor.invokeTasks(executableTasks);
      for (Collection<BatchPartialResult> taskResult : tasksResults) {
         partialResults.addAll(taskResult);
      }
      return partialResults;
   }

   /**
    * Creates an executable task which executes the given batch of queries and
    * returns their partial results.
    */
   private static Callable<Collection<BatchPartialResult>> createTaskForBatchQuery(
         final List<Query> batchToExecute,
         final Collection<Integer> batchQueriesIndices,
         final BatchDataProvider dataProvider) {
      assert batchToExecute != null;
      assert batchQueriesIndices != null;
      assert dataProvider != null;
      assert batchToExecute.size() == batchQueriesIndices.size();

      return new Callable<Collection<BatchPartialResult>>() {
         @Override
         public Collection<BatchPartialResult> call() throws Exception {
            Collection<ResultSet> batchResults =
                  dataProvider.executeQueryBatch(batchToExecute);
            Collection<BatchPartialResult> partialResults =
                  new ArrayList<BatchPartialResult>();

            // Relies on the wrapped provider returning one result per query, in the order of
            // batchToExecute.
            assert batchResults.size() == batchQueriesIndices.size();

            Iterator<ResultSet> resultsIterator = batchResults.iterator();
            Iterator<Integer> indicesIterator =
                  batchQueriesIndices.iterator();
            // Results and indices are paired by position. For example, batch [B, C] with indices
            // [1, 2] gives (1, B) and (2, C).
            while (resultsIterator.hasNext()) {
               BatchPartialResult partialResult =
                     new BatchPartialResult(indicesIterator.next(),
                                            resultsIterator.next());
               partialResults.add(partialResult);
            }

            return partialResults;
         }
      };
   }

   /**
    * Creates an executable task which executes the given query and returns its
    * partial result.
    */
   private static Callable<Collection<BatchPartialResult>> createTaskForNotInQuery(
         final Query query,
         final int queryIndex,
         final DataProvider notInSupportDataProvider) {
      assert query != null;
      assert notInSupportDataProvider != null;

      return new Callable<Collection<BatchPartialResult>>() {
         @Override
         public Collection<BatchPartialResult> call() throws Exception {
            return Arrays.asList(new BatchPartialResult(
                                                   queryIndex,
                                                   notInSupportDataProvider.executeQuery(query)));
         }
      };
   }

   private static boolean hasNotInOperator(Query query) {
      assert query != null;

      // A query without a filter has no predicates and goes into the shared batch.
      if (query.getFilter() == null) {
         return false;
      }

      for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
         if (PropertyPredicate.ComparisonOperator.NOT_IN.equals(predicate.getOperator())) {
            if (!"@modelKey".equals(predicate.getProperty())) {
               throw new IllegalArgumentException(
                     "NOT_IN operator is supported only for @modelKey properties.");
            }

            return true;
         }
      }
      return false;
   }

   /**
    * Represents a partial {@link ResultSet} of a {@link Query} in a set of
    * queries, which have to preserve their execution order.
    */
   private static final class BatchPartialResult {

      /** Index of the {@link Query} for which {@link #resultSet} is result. */
      public final int index;

      public final ResultSet resultSet;

      /**
       * Index is the query's position in the original batch, counting queries that merged to an
       * empty result.
       */
      public BatchPartialResult(int index, ResultSet resultSet) {
         this.index = index;
         this.resultSet = resultSet;
      }
   }
}

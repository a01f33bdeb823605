/*
 * Has two independent parts. invoke turns one asynchronous batch-service call into a blocking call
 * with a timeout and converts its output. The static evaluate applies a query to rows held in
 * memory, in the order build, filter, sort, page, project. The legacy providers call invoke to
 * fetch data and evaluate to answer the query, so every query pays for its remote calls again.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.QueryClauseAnalyzer;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Calls of the tagging batch API ("com.vmware.cis.tagging.batch") for the legacy tagging
 * providers, and the evaluation of a query over the rows they build.
 */
final class LegacyTaggingClient {

   private static final String BATCH_SERVICE = "com.vmware.cis.tagging.batch";
   /**
    * Upper bound on the wait for one batch call; once it passes, the wait ends with an exception.
    */
   private static final long TIMEOUT_SECONDS = 60;

   private final ApiProvider _apiProvider;
   private final URI _endpointUri;

   LegacyTaggingClient(ApiProvider apiProvider, URI endpointUri) {
      assert apiProvider != null;
      _apiProvider = apiProvider;
      _endpointUri = endpointUri;
   }

   /** Calls an operation without input and returns its output as the Java type of outputType. */
   <T> T invoke(String operation, Type outputType) {
      final CompletableFuture<MethodResult> result = new CompletableFuture<>();
      // The operations used here take no arguments, so the input is an empty struct, and the
      // execution context gets null for all three of its arguments.
      _apiProvider.invoke(BATCH_SERVICE, operation, new StructValue("operation-input"),
            new ExecutionContext(null, null, null), new AsyncHandle<MethodResult>() {
               @Override
               public void updateProgress(DataValue progress) {
               }

               @Override
               public void setResult(MethodResult methodResult) {
                  result.complete(methodResult);
               }

               @Override
               public void setError(RuntimeException error) {
                  result.completeExceptionally(error);
               }
            });
      MethodResult methodResult;
      try {
         // Blocks until a handle callback completes the future or the timeout passes; a timeout,
         // an interruption or a reported error all become IllegalStateException wrapping the
         // exception caught.
         methodResult = result.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
      } catch (Exception e) {
         throw new IllegalStateException("Tagging call " + operation + " to " + _endpointUri
               + " failed", e);
      }
      // A call that completed can still report failure in its result; that error goes into the
      // message.
      if (!methodResult.success()) {
         throw new IllegalStateException("Tagging call " + operation + " to " + _endpointUri
               + " failed: " + methodResult.getError());
      }
      return new TypeConverterImpl().<T>convertToJava(methodResult.getOutput(), outputType);
   }

   /**
    * Runs the query over rows of one model: each row is a key and the values of the model's
    * simple properties; "@type" is the given type.
    */
   static ResultSet evaluate(Query query, String type, List<String> simpleProperties,
         Map<? extends Object, List<Object>> rows) {
      // Rows get a value for every property the query refers to, so filter and sort can read
      // unselected properties; the selected ones must come first, since the projection below keeps
      // only the first query.getProperties().size() values.
      List<String> properties = new ArrayList<>(QueryClauseAnalyzer.getReferencedProperties(query));

      ResultSet.Builder builder = ResultSet.Builder.properties(properties);
      for (Map.Entry<? extends Object, List<Object>> row : rows.entrySet()) {
         List<Object> values = new ArrayList<>(properties.size());
         for (String property : properties) {
            values.add(value(property, row.getKey(), type, simpleProperties, row.getValue()));
         }
         builder.item(row.getKey(), values);
      }
      ResultSet all = builder.build();

      ResultSet.Builder matching = ResultSet.Builder.properties(properties);
      // Matches are counted before paging, so the total covers all matches: 10 rows with 4
      // matching and limit 2 return 2 items with total count 4.
      int count = 0;
      for (ResourceItem item : all.getItems()) {
         if (FilterEvaluator.matches(query.getFilter(), properties, item)) {
            matching.item(item.getKey(), item.getPropertyValues());
            count++;
         }
      }
      if (!query.getSortCriteria().isEmpty()) {
         // Without sort criteria, items keep the row map's order.
         matching.sortItems(new DefaultItemComparator(properties, query.getSortCriteria()));
      }
      ResultSet paged = ResultSetUtil.applyLimitAndOffset(matching.build(), query.getLimit(),
            query.getOffset());

      ResultSet.Builder result = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : paged.getItems()) {
         result.item(item.getKey(), item.getPropertyValues().subList(0, query.getProperties().size()));
      }
      if (query.getWithTotalCount()) {
         result.totalCount(count);
      }
      return result.build();
   }

   private static Object value(String property, Object key, String type,
         List<String> simpleProperties, List<Object> row) {
      // @modelKey yields the row key and @type yields the caller's type; neither needs to appear
      // in simpleProperties.
      if (PropertyUtil.isModelKey(property)) {
         return key;
      }
      if (PropertyUtil.isType(property)) {
         return type;
      }
      // A qualified name is cut to its simple property without its model being checked, so any
      // model prefix resolves against this list.
      String simple = QualifiedProperty.isSyntacticallyQualified(property)
            ? QualifiedProperty.forQualifiedName(property).getSimpleProperty() : property;
      int index = simpleProperties.indexOf(simple);
      if (index < 0) {
         // A name outside the list fails the whole query rather than yielding null.
         throw new IllegalArgumentException("Unknown property: " + property);
      }
      return row.get(index);
   }

   @Override
   public String toString() {
      // Describes the client by its endpoint, and gives "null" when no endpoint was set.
      return String.valueOf(_endpointUri);
   }
}

/*
 * Builds the engine with engineOn and runs it over two in-memory providers that share the
 * VirtualMachine model. vpxd lists four VMs with name, powerState and a non-filterable host. tags
 * holds tag arrays for three of those VMs. The tests cover several cases: a query for one
 * provider's properties, joins that filter, sort, count and page across both providers, a join run
 * from the executor's only thread, queries rejected by the schema rules, a failing joined provider
 * and a provider whose schema cannot be read.
 */
package com.vmware.cis.data.internal.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ArrayOperator;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;
import com.vmware.cis.data.internal.provider.join.DistributedJoin;
import com.vmware.cis.data.internal.provider.profiler.ProfiledDataProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The engine as the query service stacks it: qualifying, profiling, then
 * dispatch to one provider or a distributed join across providers.
 */
public class QueryEngineTest {

   private static final String VM = "VirtualMachine";

   /**
    * JUnit creates a new test instance for each method, so each test gets its own pool, and
    * stopPool shuts it down.
    */
   private final ExecutorService _pool = Executors.newFixedThreadPool(2);

   /**
    * host is marked non-filterable so a filter on it can be rejected, and the four rows give two
    * powered-on and two powered-off VMs.
    */
   private final InMemoryDataProvider _vpxd = new InMemoryDataProvider("vpxd")
         .model(VM, "name", "powerState", "host").nonFilterable(VM, "host")
         .model("HostSystem", "name")
         .row(VM, "vm-1", "name", "web-1", "powerState", "on", "host", "host-1")
         .row(VM, "vm-2", "name", "db-1", "powerState", "off", "host", "host-2")
         .row(VM, "vm-3", "name", "web-2", "powerState", "on", "host", "host-1")
         .row(VM, "vm-4", "name", "app-1", "powerState", "off", "host", "host-2")
         .row("HostSystem", "host-1", "name", "esx-a");

   /**
    * Tag values are String arrays so array operators apply; vm-4 has no row here.
    */
   private final InMemoryDataProvider _tags = new InMemoryDataProvider("tags")
         .model(VM, "tags")
         .row(VM, "vm-1", "tags", new String[] { "prod" })
         .row(VM, "vm-2", "tags", new String[] { "dev" })
         .row(VM, "vm-3", "tags", new String[] { "prod", "web" });

   @AfterEach
   public void stopPool() {
      // shutdownNow interrupts any join tasks a test leaves running.
      _pool.shutdownNow();
   }

   private DataProvider engine(DataProvider... providers) {
      return engineOn(_pool, providers);
   }

   private DataProvider engineOn(ExecutorService pool, DataProvider... providers) {
      // The lookup is built from the providers' schemas; a provider whose getSchema throws is left
      // out, as the last test shows.
      final ProviderBySchemaLookup lookup = ProviderRepository.forProviders(Arrays.asList(providers));
      final QueryClauseAnalyzer analyzer = new QueryClauseAnalyzer(lookup);
      final QueryExecutor executor = new QueryExecutor(pool);
      // Sends the whole query to one provider when the analyzer names one; otherwise it builds a
      // distributed join over the same analyzer and executor.
      DataProvider dispatcher = new DataProvider() {
         @Override
         public ResultSet executeQuery(Query query) {
            DataProvider provider = analyzer.getQueryProvider(query);
            return provider != null ? executor.executeQuery(provider, query)
                  : DistributedJoin.createDistributedJoin(analyzer, executor)
                        .executeDistributedQuery(query);
         }

         @Override
         public QuerySchema getSchema() {
            // Reports the combined schema of the lookup, so schema checks see properties from
            // every provider.
            return lookup.getSchema();
         }
      };
      // Qualification wraps everything, so providers receive qualified names like
      // VirtualMachine/name while the caller's result keeps the names it asked for.
      return new QueryQualifyingConnection(ProfiledDataProvider.create(dispatcher));
   }

   @Test
   public void queryOfOneProviderGoesToItWholeWithUnqualifiedNamesKept() {
      // powerState on keeps vm-1 web-1 and vm-3 web-2; descending name puts web-2 first; the total
      // counts 2 before limit 1 keeps only vm-3.
      ResultSet result = engine(_vpxd, _tags).executeQuery(Query.Builder.select("name").from(VM)
            .where("powerState", ComparisonOperator.EQUAL, "on")
            .orderBy(Arrays.asList(new SortCriterion("name", SortDirection.DESCENDING, false)))
            .limit(1).withTotalCount(true).build());

      assertEquals(Arrays.asList("name"), result.getProperties());
      assertEquals(Arrays.asList("vm-3"), ResultSetUtil.getKeys(result));
      assertEquals("web-2", result.getItems().get(0).get("name"));
      assertEquals(2, result.getTotalCount());
      // vpxd gets a single query, and tags gets none because no tags property is involved.
      assertEquals(1, _vpxd.queries.size());
      assertEquals(VM + "/name", _vpxd.queries.get(0).getProperties().get(0));
      assertTrue(_tags.queries.isEmpty());
   }

   @Test
   public void distributedJoinFiltersSortsCountsAndPagesAcrossProviders() {
      // tags ANY prod keeps vm-1 and vm-3, and powerState on also keeps vm-1 and vm-3. Both join
      // to vm-3 web-2 and vm-1 web-1 in descending name order, so offset 1 and limit 1 leave vm-1,
      // with total count 2.
      ResultSet result = engine(_vpxd, _tags).executeQuery(
            Query.Builder.select(VM + "/name", VM + "/tags").from(VM)
                  .where(new Filter(Arrays.asList(
                        new PropertyPredicate(VM + "/tags", ArrayOperator.ANY,
                              ComparisonOperator.EQUAL, "prod"),
                        new PropertyPredicate(VM + "/powerState", ComparisonOperator.EQUAL, "on")),
                        LogicalOperator.AND))
                  .orderBy(Arrays.asList(
                        new SortCriterion(VM + "/name", SortDirection.DESCENDING, false)))
                  .offset(1).limit(1).withTotalCount(true).build());

      assertEquals(2, result.getTotalCount());
      assertEquals(Arrays.asList("vm-1"), ResultSetUtil.getKeys(result));
      assertEquals("web-1", result.getItems().get(0).get(VM + "/name"));
      assertArrayEquals(new String[] { "prod" },
            (String[]) result.getItems().get(0).get(VM + "/tags"));
   }

   @Test
   public void propertiesOfAnExtendingProviderAreJoinedToTheListingProvider() {
      // The four keys come from vpxd in row order; tags has no row for vm-4, so its value at index
      // 3 is null.
      ResultSet result = engine(_vpxd, _tags).executeQuery(
            Query.Builder.select("tags").from(VM).build());

      assertEquals(Arrays.asList("vm-1", "vm-2", "vm-3", "vm-4"), ResultSetUtil.getKeys(result));
      assertNull(result.getItems().get(3).get("tags"));
   }

   @Test
   public void distributedOrFilterUnitesTheKeysOfEachProvider() {
      // tags EQUAL dev matches vm-2 through the array element, and name LIKE web-2* matches vm-3;
      // OR unites them, and sets are compared because the order is not asserted.
      ResultSet result = engine(_vpxd, _tags).executeQuery(Query.Builder.select("@modelKey")
            .from(VM).where(new Filter(Arrays.asList(
                  new PropertyPredicate(VM + "/tags", ComparisonOperator.EQUAL, "dev"),
                  new PropertyPredicate(VM + "/name", ComparisonOperator.LIKE, "web-2*")),
                  LogicalOperator.OR))
            .build());

      assertEquals(new HashSet<>(Arrays.asList("vm-2", "vm-3")),
            new HashSet<>(ResultSetUtil.getKeys(result)));
      assertEquals(new HashSet<>(Arrays.asList("vm-2", "vm-3")),
            new HashSet<>(ResultSetUtil.getPropertyValues(result, "@modelKey")));
   }

   @Test
   public void joinRunFromTheOnlyThreadOfTheExecutorDoesNotWaitForItself() throws Exception {
      // The query itself runs on the single executor's only thread, so any join step there shares
      // that thread; the 10-second get turns a blocked join into a TimeoutException rather than a
      // hang.
      ExecutorService single = Executors.newSingleThreadExecutor();
      try {
         DataProvider engine = engineOn(single, _vpxd, _tags);
         ResultSet result = single.submit(() -> engine.executeQuery(Query.Builder
               .select("name", "tags").from(VM).build())).get(10, TimeUnit.SECONDS);
         assertEquals(4, result.getItems().size());
      } finally {
         single.shutdownNow();
      }
   }

   @Test
   public void queriesBreakingTheRulesAreRejected() {
      DataProvider engine = engine(_vpxd, _tags);
      // unknown model, unknown property, property of a model not queried
      assertThrows(IllegalArgumentException.class,
            () -> engine.executeQuery(Query.Builder.select("name").from("Datastore").build()));
      // VirtualMachine has no property called color.
      assertThrows(IllegalArgumentException.class,
            () -> engine.executeQuery(Query.Builder.select("color").from(VM).build()));
      // HostSystem/name is qualified by a model that the query does not list in from.
      assertThrows(IllegalArgumentException.class, () -> engine.executeQuery(
            Query.Builder.select("HostSystem/name").from(VM).build()));
      // an unqualified property is ambiguous with two models
      assertThrows(IllegalArgumentException.class, () -> engine.executeQuery(
            Query.Builder.select("name").from(VM, "HostSystem").build()));
      // filter on a property the schema marks non-filterable
      assertThrows(IllegalArgumentException.class, () -> engine.executeQuery(Query.Builder
            .select("name").from(VM).where("host", ComparisonOperator.EQUAL, "host-1").build()));
   }

   @Test
   public void failureOfAJoinedProviderReachesTheCaller() {
      // failing declares VirtualMachine/alarms, so selecting alarms requires a join with vpxd, and
      // every query to it throws.
      InMemoryDataProvider failing = new InMemoryDataProvider("failing").model(VM, "alarms");
      failing.failure = new UnsupportedOperationException("provider down");
      // The provider's exception reaches the caller with its own type and message.
      UnsupportedOperationException ex = assertThrows(UnsupportedOperationException.class,
            () -> engine(_vpxd, failing).executeQuery(Query.Builder
                  .select(VM + "/name", VM + "/alarms").from(VM).build()));
      assertEquals("provider down", ex.getMessage());
   }

   @Test
   public void providerWithoutSchemaIsLeftOutAndTheOthersServe() {
      // executeQuery throws AssertionError, so the test fails if the engine queries a provider
      // whose schema it could not read.
      DataProvider broken = new DataProvider() {
         @Override
         public ResultSet executeQuery(Query query) {
            throw new AssertionError("not to be queried");
         }

         @Override
         public QuerySchema getSchema() {
            throw new IllegalStateException("unreachable endpoint");
         }
      };
      DataProvider engine = engine(broken, _vpxd, _tags);
      // The VirtualMachine properties are the union of vpxd's three properties and tags' one.
      assertEquals(new HashSet<>(Arrays.asList("name", "powerState", "host", "tags")),
            engine.getSchema().getModels().get(VM).getProperties().keySet());
      // The key filter selects vm-2 and the value comes from tags, so the engine still serves
      // queries with the broken provider present.
      ResultSet result = engine.executeQuery(Query.Builder.select("tags").from(VM)
            .where(new Filter(Collections.singletonList(new PropertyPredicate("@modelKey",
                  ComparisonOperator.EQUAL, "vm-2")))).build());
      assertArrayEquals(new String[] { "dev" }, (String[]) result.getItems().get(0).get("tags"));
   }
}

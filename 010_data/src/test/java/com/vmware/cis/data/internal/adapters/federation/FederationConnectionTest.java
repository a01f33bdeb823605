/*
 * Federates two in-memory VM providers through FederationConnection and checks three things: the
 * merged, sorted, paged and counted result, which instances a query reaches, and how the key
 * router rewrites or drops a filter for one instance. Each VmProvider counts the queries it runs,
 * so routing is checked by how many calls each instance got. By default JUnit creates a new test
 * instance for each test, so the providers, counters and executor start fresh every time, and the
 * executor is shut down after each test.
 */
package com.vmware.cis.data.internal.adapters.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection.FederatedProviderInfo;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheFactory;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The federation of the VM providers of two vCenters: queries reach only the instances that can
 * hold results, and the results merge into one sorted, paged and counted result.
 */
class FederationConnectionTest {
   private static final String NAME = "VirtualMachine/name";

   private final ExecutorService _executor = Executors.newCachedThreadPool();
   /**
    * Together the two instances hold a to e, split so that a merged sort has to interleave them:
    * vc-1 has b and d, and vc-2 has a, c and e.
    */
   private final VmProvider _vc1 = new VmProvider("vc-1", "b", "d");
   private final VmProvider _vc2 = new VmProvider("vc-2", "a", "c", "e");
   /**
    * The second argument of each entry is the same string the provider uses as the server GUID of
    * its keys and as its instanceUuid value, and the routing tests depend on these agreeing.
    */
   private final DataProvider _federation = FederationConnection.create(
         new RouterChain(new InstanceUuidRouter(), new Evdatix1KeyRouter()), _executor,
         QuerySchemaCacheFactory.createNoOpCache(),
         Arrays.asList(new FederatedProviderInfo("VPXD@vc-1", "vc-1", _vc1),
               new FederatedProviderInfo("VPXD@vc-2", "vc-2", _vc2)));

   @AfterEach
   void stop() {
      _executor.shutdownNow();
   }

   @Test
   void mergesSortsPagesAndCountsAcrossInstances() {
      // The merged order is a, b, c, d, e, so offset 1 with limit 3 skips a and keeps b, c, d,
      // while the total count still covers all five items across both instances.
      Query query = Query.Builder.select(NAME).from("VirtualMachine")
            .orderBy(Collections.singletonList(new SortCriterion(NAME)))
            .offset(1).limit(3).withTotalCount(true).build();

      ResultSet result = _federation.executeQuery(query);

      assertEquals(Arrays.asList("b", "c", "d"), names(result));
      assertEquals(Integer.valueOf(5), result.getTotalCount());
   }

   @Test
   void routesByInstanceUuidAndByTheServerGuidOfKeys() {
      // Only vc-2 has instanceUuid vc-2, so vc-1 must not be queried at all and the counters go
      // from 0, 0 to 0, 1.
      _federation.executeQuery(Query.Builder.select(NAME).from("VirtualMachine")
            .where("VirtualMachine/@instanceUuid", ComparisonOperator.EQUAL, "vc-2").build());
      assertEquals(Arrays.asList(0, 1), Arrays.asList(_vc1.calls, _vc2.calls));

      // The key d carries server GUID vc-1, so this query reaches vc-1 alone and the counters
      // become 1, 1.
      ResultSet byKey = _federation.executeQuery(Query.Builder.select(NAME).from("VirtualMachine")
            .where("@modelKey", ComparisonOperator.IN,
                  Arrays.asList(new ManagedObjectReference("VirtualMachine", "d", "vc-1")))
            .build());
      assertEquals(Collections.singletonList("d"), names(byKey));
      assertEquals(Arrays.asList(1, 1), Arrays.asList(_vc1.calls, _vc2.calls));
   }

   @Test
   void keyPredicatesWithoutKeysOfTheInstanceDecideTheFilter() {
      ManagedObjectReference otherVm = new ManagedObjectReference("VirtualMachine", "x", "vc-2");
      PropertyPredicate isOther = new PropertyPredicate("@modelKey", ComparisonOperator.EQUAL, otherVm);
      PropertyPredicate notOther = new PropertyPredicate("@modelKey", ComparisonOperator.NOT_IN,
            Collections.singletonList(otherVm));
      PropertyPredicate named = new PropertyPredicate(NAME, ComparisonOperator.EQUAL, "b");
      // The router is called directly with the GUID of one instance; as the first case shows, a
      // null result means no item of that instance can match.
      Evdatix1KeyRouter router = new Evdatix1KeyRouter();

      // AND with a key of another instance: nothing of vc-1 can match.
      assertNull(router.route(query(LogicalOperator.AND, isOther, named), "vc-1"));
      // OR: the key predicate is dropped and the rest kept.
      assertEquals(Collections.singletonList(named),
            router.route(query(LogicalOperator.OR, isOther, named), "vc-1").getFilter().getCriteria());
      // OR with a NOT_IN of keys of another instance: every item of vc-1 matches.
      assertNull(router.route(query(LogicalOperator.OR, notOther, named), "vc-1").getFilter());
   }

   /**
    * Builds a VirtualMachine name query whose filter joins the given predicates with one operator,
    * as the router cases need.
    */
   private static Query query(LogicalOperator operator, PropertyPredicate... criteria) {
      return Query.Builder.select(NAME).from("VirtualMachine")
            .where(new Filter(Arrays.asList(criteria), operator)).build();
   }

   /**
    * Collects the name of each item in result order, so the assertions check order as well as
    * content.
    */
   private static List<Object> names(ResultSet result) {
      List<Object> names = new ArrayList<>();
      for (ResourceItem item : result.getItems()) {
         names.add(item.get(NAME));
      }
      return names;
   }

   /** The VMs of one vCenter, named as given; counts the queries it runs. */
   private static final class VmProvider implements DataProvider {
      /**
       * Holds every VM of the instance with key, name and instanceUuid; each query filters, sorts
       * and pages new result sets built from it.
       */
      private final ResultSet _all;
      /**
       * Read directly by the tests and changed only inside the synchronized executeQuery.
       */
      int calls;

      VmProvider(String guid, String... names) {
         // Each key carries the instance GUID as its server GUID, so keys of different instances
         // differ even for the same name.
         ResultSet.Builder builder = ResultSet.Builder.properties("@modelKey", NAME,
               "VirtualMachine/@instanceUuid");
         for (String name : names) {
            ManagedObjectReference key = new ManagedObjectReference("VirtualMachine", name, guid);
            builder.item(key, Arrays.<Object>asList(key, name, guid));
         }
         _all = builder.build();
      }

      @Override
      public synchronized ResultSet executeQuery(Query query) {
         // Filters, sorts and pages the items itself, then projects them onto the asked
         // properties; it is synchronized because the federation may call it from executor
         // threads.
         calls++;
         ResultSet.Builder builder = ResultSet.Builder.properties(_all.getProperties());
         // The count is taken before paging, so it gives the number of matches and not the page
         // size.
         int count = 0;
         for (ResourceItem item : _all.getItems()) {
            if (FilterEvaluator.matches(query.getFilter(), _all.getProperties(), item)) {
               builder.item(item.getKey(), item.getPropertyValues());
               count++;
            }
         }
         builder.sortItems(new DefaultItemComparator(_all.getProperties(), query.getSortCriteria()));
         ResultSet page = ResultSetUtil.applyLimitAndOffset(builder.totalCount(count).build(),
               query.getLimit(), query.getOffset());
         // Projects each item onto the query's properties in their order, so callers can read
         // values by property name or by position.
         ResultSet.Builder selected = ResultSet.Builder.properties(query.getProperties());
         for (ResourceItem item : page.getItems()) {
            List<Object> values = new ArrayList<>();
            for (String property : query.getProperties()) {
               values.add(item.get(property));
            }
            selected.item(item.getKey(), values);
         }
         // The total count is reported only when the query asks for it, and is null otherwise.
         return selected.totalCount(query.getWithTotalCount() ? count : null).build();
      }

      @Override
      public QuerySchema getSchema() {
         // Declares only the name property of VirtualMachine, marked as not filterable.
         return QuerySchema.forModels(Collections.singletonMap("VirtualMachine",
               new QuerySchema.ModelInfo(Collections.singletonMap("name",
                     QuerySchema.PropertyInfo.forNonFilterableProperty()))));
      }
   }
}

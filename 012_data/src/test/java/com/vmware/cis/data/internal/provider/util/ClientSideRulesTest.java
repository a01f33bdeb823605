/*
 * Calls the engine's own query rules directly on hand-built values, without any provider. It
 * covers filter operators over single and array values, AND and OR filters over an item, ordering
 * with missing values, limit and offset, key predicate merging and the schema cache. The match
 * helper evaluates one predicate, so each assertion reads as operator, then row value, then
 * comparison value.
 */
package com.vmware.cis.data.internal.provider.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ArrayOperator;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;
import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheFactory;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.internal.provider.util.filter.KeyPredicateMerger;
import com.vmware.cis.data.api.QuerySchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The rules the engine applies itself: filter operators, ordering, paging,
 * key predicate merging and the schema cache.
 */
public class ClientSideRulesTest {

   /**
    * The property name M/p plays no part here, because the value is passed in directly.
    */
   private static boolean match(ComparisonOperator op, Object value, Object comparable) {
      return FilterEvaluator.matches(new PropertyPredicate("M/p", op, comparable), value);
   }

   @Test
   public void comparisonOperators() {
      // The fourth argument true makes EQUAL ignore case, while the next assertion without it
      // fails.
      assertTrue(FilterEvaluator.matches(
            new PropertyPredicate("M/p", ComparisonOperator.EQUAL, "WEB", true), "web"));
      assertFalse(match(ComparisonOperator.EQUAL, "web", "WEB"));
      // Numbers of different boxed types compare by value: Long 5 equals Integer 5, and Integer 10
      // is greater than Long 9.
      assertTrue(match(ComparisonOperator.EQUAL, 5L, 5));
      // NOT_EQUAL holds for a null value, while GREATER does not.
      assertTrue(match(ComparisonOperator.NOT_EQUAL, null, "x"));
      assertTrue(match(ComparisonOperator.GREATER, 10, 9L));
      assertFalse(match(ComparisonOperator.GREATER, null, 9));
      assertTrue(match(ComparisonOperator.LESS_OR_EQUAL, "a", "a"));
      assertTrue(match(ComparisonOperator.IN, "b", Arrays.asList("a", "b")));
      assertTrue(match(ComparisonOperator.NOT_IN, "c", Arrays.asList("a", "b")));
      // A * matches any run of characters, and the pattern must match from the start, so my-web
      // fails web*.
      assertTrue(match(ComparisonOperator.LIKE, "web-01.corp", "web*corp"));
      assertFalse(match(ComparisonOperator.LIKE, "my-web", "web*"));
      assertTrue(match(ComparisonOperator.NOT_LIKE, "db-1", "web*"));
      // UNSET matches a null value.
      assertTrue(match(ComparisonOperator.UNSET, null, null));
      assertTrue(match(ComparisonOperator.EQUAL, "ON", "ON"));
   }

   @Test
   public void arrayValuesMatchAnyOrAllElementsAndFiltersJoinCriteria() {
      String[] tags = { "prod", "web" };
      // Without an array operator, an array value matches when any element matches. ALL needs
      // every element, so prod fails EQUAL web.
      assertTrue(match(ComparisonOperator.EQUAL, tags, "web"));
      assertFalse(FilterEvaluator.matches(new PropertyPredicate("M/p", ArrayOperator.ALL,
            ComparisonOperator.EQUAL, "web"), tags));
      // ALL also works over a List value: neither prod nor web equals dev.
      assertTrue(FilterEvaluator.matches(new PropertyPredicate("M/p", ArrayOperator.ALL,
            ComparisonOperator.NOT_EQUAL, "dev"), Arrays.asList(tags)));

      List<String> properties = Arrays.asList("M/a", "M/b");
      // A single item with M/a = 1 and M/b = 2.
      ResourceItem item = ResultSet.Builder.properties(properties)
            .item("k", Arrays.asList(1, 2)).build().getItems().get(0);
      PropertyPredicate aIs1 = new PropertyPredicate("M/a", ComparisonOperator.EQUAL, 1);
      PropertyPredicate bIs1 = new PropertyPredicate("M/b", ComparisonOperator.EQUAL, 1);
      // A Filter without an operator joins with AND, so b = 1 fails it; with OR, a = 1 is enough.
      assertFalse(FilterEvaluator.matches(new Filter(Arrays.asList(aIs1, bIs1)), properties, item));
      assertTrue(FilterEvaluator.matches(new Filter(Arrays.asList(aIs1, bIs1),
            com.vmware.cis.data.api.LogicalOperator.OR), properties, item));
   }

   @Test
   public void sortingPutsMissingValuesFirstAndPagingCutsTheItems() {
      List<String> properties = Collections.singletonList("M/name");
      ResultSet.Builder builder = ResultSet.Builder.properties(properties);
      // Each key equals its name, so the null name also has a null key.
      for (String name : Arrays.asList("b", "A", null, "c")) {
         builder.item(name, Collections.singletonList(name));
      }
      List<ResourceItem> items = new ArrayList<>(builder.build().getItems());
      // Ascending puts the null value first, before A, b and c.
      items.sort(new DefaultItemComparator(properties,
            Arrays.asList(new SortCriterion("M/name", SortDirection.ASCENDING, true))));
      assertEquals(Arrays.asList(null, "A", "b", "c"), keys(items));
      items.sort(new DefaultItemComparator(properties,
            Arrays.asList(new SortCriterion("M/name", SortDirection.DESCENDING, false))));
      assertEquals(Arrays.asList("c", "b", "A", null), keys(items));

      // The builder still holds the insertion order b, A, null, c. Offset 1 with limit 2 gives A
      // and null. Limit -1 from offset 2 takes the rest: null and c.
      ResultSet all = builder.totalCount(4).build();
      assertEquals(Arrays.asList("A", null), ResultSetUtil.getKeys(
            ResultSetUtil.applyLimitAndOffset(all, 2, 1)));
      assertEquals(Arrays.asList(null, "c"), ResultSetUtil.getKeys(
            ResultSetUtil.applyLimitAndOffset(all, -1, 2)));
      // An offset past the end gives no items, and paging keeps the total count of 4.
      assertTrue(ResultSetUtil.applyLimitAndOffset(all, 3, 9).getItems().isEmpty());
      assertEquals(4, ResultSetUtil.applyLimitAndOffset(all, 0, 0).getTotalCount());
   }

   @Test
   public void keyPredicatesOfAConjunctionAreIntersected() {
      // IN vm-1, vm-2 intersected with EQUAL vm-2 leaves the single key vm-2, which comes first,
      // followed by the name predicate.
      PropertyPredicate in = new PropertyPredicate("@modelKey", ComparisonOperator.IN,
            Arrays.asList("vm-1", "vm-2"));
      PropertyPredicate name = new PropertyPredicate("VirtualMachine/name",
            ComparisonOperator.EQUAL, "x");
      Query query = Query.Builder.select("VirtualMachine/name").from("VirtualMachine")
            .where(new Filter(Arrays.asList(in, name, new PropertyPredicate("@modelKey",
                  ComparisonOperator.EQUAL, "vm-2")))).build();

      Query merged = KeyPredicateMerger.mergeKeyPredicates(query);
      assertEquals(Arrays.asList(new PropertyPredicate("@modelKey", ComparisonOperator.EQUAL,
            "vm-2"), name), merged.getFilter().getCriteria());

      // Intersecting vm-1, vm-2 with vm-9 leaves no key, and mergeKeyPredicates returns null.
      Query disjoint = Query.Builder.copy(query).where(new Filter(Arrays.asList(in,
            new PropertyPredicate("@modelKey", ComparisonOperator.EQUAL, "vm-9")))).build();
      assertNull(KeyPredicateMerger.mergeKeyPredicates(disjoint));
   }

   @Test
   public void schemaCacheLoadsOnceAndDoesNotKeepFailures() {
      // The first loader throws and is not cached, so the second one runs and its schema is kept;
      // the third loader is never called, leaving the load count at 2.
      QuerySchemaCache cache = QuerySchemaCacheFactory.createCache();
      AtomicInteger loads = new AtomicInteger();
      QuerySchema schema = QuerySchema.forModels(Collections.emptyMap());
      assertThrows(IllegalStateException.class, () -> cache.get("vpxd:8.0", () -> {
         loads.incrementAndGet();
         throw new IllegalStateException("down");
      }));
      assertSame(schema, cache.get("vpxd:8.0", () -> {
         loads.incrementAndGet();
         return schema;
      }));
      assertSame(schema, cache.get("vpxd:8.0", () -> {
         throw new AssertionError("cached");
      }));
      assertEquals(2, loads.get());
   }

   /**
    * Lists the item keys in their current order, including a null key.
    */
   private static List<Object> keys(List<ResourceItem> items) {
      List<Object> keys = new ArrayList<>();
      items.forEach(i -> keys.add(i.getKey()));
      return keys;
   }
}

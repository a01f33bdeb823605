/*
 * Runs the typed query factory against a QueryService built over an in-memory provider with three
 * VirtualMachine rows and two HostSystem rows. The provider answers a query by reading the
 * selected, filter and sort properties for every row of the first requested model. It then filters
 * with FilterEvaluator, sorts with DefaultItemComparator, applies limit and offset, and trims each
 * row back to the selected properties. The tests cover filtering, sorting, counting, values read
 * across the host relationship, rejected misuse, and cursor paging with raw queries.
 */
package com.vmware.cis.data.api.typed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;
import com.vmware.cis.data.api.typed.TypedQuery.CountedResult;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.QueryUtil;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.model.TypedQueryModel;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The typed query library over a QueryService on an in-memory inventory.
 */
public class TypedQueryFactoryTest {

   /**
    * hostName follows VirtualMachine/host to a HostSystem row and takes its name, so vm-1 and vm-3
    * are expected to get "esx-a".
    */
   @TypedQueryModel("VirtualMachine")
   public static class Vm {
      @Property("VirtualMachine/name") String name;
      @Property("VirtualMachine/config/memoryMB") Integer memory;
      @Relationship("VirtualMachine/host") @Property("HostSystem/name") String hostName;
   }

   /**
    * Has property fields but no TypedQueryModel annotation, and selecting from it is expected to
    * throw.
    */
   public static class NotAModel {
      @Property("VirtualMachine/name") String name;
   }

   /**
    * Rows use simple property names and are keyed by model key. The host value of each VM is the
    * key of a HostSystem row.
    */
   private final QueryService _service = QueryService.Builder.forProvider(new InventoryProvider()
         .row("VirtualMachine", "vm-1", "name", "web-1", "config/memoryMB", 2048, "host", "host-1")
         .row("VirtualMachine", "vm-2", "name", "web-2", "config/memoryMB", 1024, "host", "host-2")
         .row("VirtualMachine", "vm-3", "name", "db-1", "config/memoryMB", 4096, "host", "host-1")
         .row("HostSystem", "host-1", "name", "esx-a")
         .row("HostSystem", "host-2", "name", "esx-b")).build();

   private final TypedQueryFactory _factory = new TypedQueryFactory(_service);

   @Test
   public void typedQueriesFilterSortPageAndCountThroughTheQueryService() {
      // Keeping names that start with "web" and ordering by memory ascending gives web-2 (1024)
      // before web-1 (2048).
      List<Vm> web = _factory.selectFrom(Vm.class)
            .where("VirtualMachine/name", ComparisonOperator.LIKE, "web*")
            .orderBy("VirtualMachine/memory", SortDirection.ASCENDING, false)
            .list();
      assertEquals(Arrays.asList("web-2 1024 esx-b", "web-1 2048 esx-a"), describe(web));

      // Ordering by name gives db-1, web-1, web-2. A page size of 2 keeps the first two, while the
      // total count still covers all three.
      CountedResult<Vm> page = _factory.selectFrom(Vm.class)
            .orderBy("VirtualMachine/name").listWithTotalCount(2);
      assertEquals(Arrays.asList("db-1 4096 esx-a", "web-1 2048 esx-a"), describe(page.getItems()));
      assertEquals(3, page.getTotalCount());

      // vm-1 and vm-3 both sit on host-1, whose name is "esx-a", so the count is 2.
      assertEquals(2, _factory.selectFrom(Vm.class)
            .where("VirtualMachine/hostName", ComparisonOperator.EQUAL, "esx-a").totalCount());
   }

   @Test
   public void typedQueriesRejectMisuse() {
      assertThrows(IllegalArgumentException.class, () -> _factory.selectFrom(NotAModel.class));
      // A total count on an ordered query is expected to be refused.
      assertThrows(IllegalArgumentException.class, () -> _factory.selectFrom(Vm.class)
            .orderBy("VirtualMachine/name").totalCount());
      // A page size of 0 is expected to be refused.
      assertThrows(IllegalArgumentException.class, () -> _factory.selectFrom(Vm.class)
            .listWithTotalCount(0));
   }

   @Test
   public void cursoredQueryPagesInKeyOrder() {
      // An empty cursor starts a cursored query. Rows come back in key order, vm-1 then vm-2, and
      // the next cursor is the last key returned.
      ResultSet first = _service.executeQuery(Query.Builder.select("VirtualMachine/name")
            .from("VirtualMachine").limit(2).cursor("").build());
      assertEquals(Arrays.asList("VirtualMachine/name"), first.getProperties());
      assertEquals(Arrays.asList("web-1", "web-2"), names(first));
      assertEquals("vm-2", first.getNextCursor());

      // Resuming after vm-2 leaves only vm-3 (db-1), and a null next cursor marks the last page.
      ResultSet last = _service.executeQuery(Query.Builder.select("VirtualMachine/name")
            .from("VirtualMachine").limit(2).cursor((String) first.getNextCursor()).build());
      assertEquals(Arrays.asList("db-1"), names(last));
      assertNull(last.getNextCursor());

      // A cursored query that also has a filter is expected to be rejected.
      assertThrows(IllegalArgumentException.class, () -> _service.executeQuery(
            Query.Builder.select("VirtualMachine/name").from("VirtualMachine")
                  .where("VirtualMachine/name", ComparisonOperator.EQUAL, "db-1")
                  .limit(2).cursor("").build()));
   }

   private static List<String> describe(List<Vm> vms) {
      return vms.stream().map(vm -> vm.name + " " + vm.memory + " " + vm.hostName)
            .collect(Collectors.toList());
   }

   private static List<Object> names(ResultSet result) {
      return result.getItems().stream().map(item -> item.get("VirtualMachine/name"))
            .collect(Collectors.toList());
   }

   /**
    * Serves rows of simple property values by model and key, one model per query.
    */
   private static final class InventoryProvider implements DataProvider {

      /**
       * Maps model name to row key to simple property name to value. The LinkedHashMaps keep
       * insertion order, which is the order rows are read before sorting.
       */
      private final Map<String, Map<String, Map<String, Object>>> _rowsByModel =
            new LinkedHashMap<>();

      InventoryProvider row(String model, String key, Object... propertyValuePairs) {
         Map<String, Object> row = new LinkedHashMap<>();
         // The arguments alternate between name and value; an odd count fails on the last index.
         for (int i = 0; i < propertyValuePairs.length; i += 2) {
            row.put((String) propertyValuePairs[i], propertyValuePairs[i + 1]);
         }
         _rowsByModel.computeIfAbsent(model, m -> new LinkedHashMap<>()).put(key, row);
         return this;
      }

      @Override
      public ResultSet executeQuery(Query query) {
         // Selected properties come first, so cutting each row to the first getProperties().size()
         // values keeps exactly them. Filter and sort properties are appended after them,
         // duplicates allowed, because the evaluator and comparator find columns by name.
         List<String> properties = new ArrayList<>(query.getProperties());
         properties.addAll(QueryUtil.getProperties(query.getFilter()));
         for (SortCriterion criterion : query.getSortCriteria()) {
            properties.add(criterion.getProperty());
         }
         ResultSet.Builder all = ResultSet.Builder.properties(properties);
         for (Map.Entry<String, Map<String, Object>> row :
               _rowsByModel.get(query.getResourceModels().get(0)).entrySet()) {
            List<Object> values = new ArrayList<>();
            for (String property : properties) {
               // @modelKey reads the row key. Any other property must be qualified and is read by
               // its simple part, so "VirtualMachine/config/memoryMB" reads "config/memoryMB". A
               // property absent from the row gives null.
               values.add(PropertyUtil.isModelKey(property) ? row.getKey() : row.getValue()
                     .get(QualifiedProperty.forQualifiedName(property).getSimpleProperty()));
            }
            all.item(row.getKey(), values);
         }
         ResultSet.Builder matching = ResultSet.Builder.properties(properties);
         for (ResourceItem item : all.build().getItems()) {
            if (FilterEvaluator.matches(query.getFilter(), properties, item)) {
               matching.item(item.getKey(), item.getPropertyValues());
            }
         }
         // Sorting comes before paging so that limit and offset select from the ordered matches.
         ResultSet sorted = matching
               .sortItems(new DefaultItemComparator(properties, query.getSortCriteria())).build();
         ResultSet page = ResultSetUtil.applyLimitAndOffset(sorted, query.getLimit(),
               query.getOffset());
         ResultSet.Builder result = ResultSet.Builder.properties(query.getProperties());
         for (ResourceItem item : page.getItems()) {
            // Drops the appended filter and sort columns.
            result.item(item.getKey(),
                  item.getPropertyValues().subList(0, query.getProperties().size()));
         }
         // The count is taken over all matches before paging, so it is 3 for the unfiltered VM
         // query with limit 2.
         return result.totalCount(query.getWithTotalCount() ? sorted.getItems().size() : null)
               .build();
      }

      @Override
      public QuerySchema getSchema() {
         Map<String, PropertyInfo> properties = new LinkedHashMap<>();
         // memoryMB is declared non-filterable, and host is declared as an ID-typed property.
         properties.put("VirtualMachine/name", PropertyInfo.forFilterableProperty(PropertyType.STRING));
         properties.put("VirtualMachine/config/memoryMB", PropertyInfo.forNonFilterableProperty());
         properties.put("VirtualMachine/host", PropertyInfo.forFilterableProperty(PropertyType.ID));
         properties.put("HostSystem/name", PropertyInfo.forFilterableProperty(PropertyType.STRING));
         return QuerySchema.forProperties(properties);
      }
   }
}

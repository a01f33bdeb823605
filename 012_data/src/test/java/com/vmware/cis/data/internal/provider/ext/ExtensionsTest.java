/*
 * Tests the property extensions over one in-memory vpxd that holds VMs, hosts and clusters linked
 * by the host and parent keys. VmExt declares several extra properties for VirtualMachine: a
 * related host name, a cluster name reached through host and then parent, a renamed name, a
 * derived name length and a predicate. HostExt declares the names of the VMs that point at each
 * host. related() stacks the relationship connections over vpxd. The other tests use
 * CustomPropertyRepositories.extend, and an aggregated model over a separate network provider.
 */
package com.vmware.cis.data.internal.provider.ext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.api.SortCriterion.SortDirection;
import com.vmware.cis.data.internal.provider.InMemoryDataProvider;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelProviderConnection;
import com.vmware.cis.data.internal.provider.ext.aggregated.DefaultAggregatedModels;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedLengthProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheFactory;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.PredicateProperty;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.model.Relationship;
import com.vmware.cis.data.model.SourceProperty;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/**
 * Extensions over a provider: related properties (forward, multi-hop,
 * reverse, length), aliases, derived and predicate properties, aggregated
 * models.
 */
public class ExtensionsTest {

   private static final String VM = "VirtualMachine";
   private static final String HOST = "HostSystem";

   @QueryModel(VM)
   public static final class VmExt {
      /**
       * The VM's host value is used as a HostSystem key, so vm-1 with host-1 gets esx-a.
       */
      @Relationship(VM + "/host")
      @Property(HOST + "/name")
      public String hostName;

      /**
       * Two hops: vm-1 goes to host-1, whose parent c-1 names the cluster gold.
       */
      @Relationship({ VM + "/host", HOST + "/parent" })
      @Property("ClusterComputeResource/name")
      public String clusterName;

      /**
       * label returns the VM's name under another property name.
       */
      @Property(VM + "/name")
      public String label;

      /**
       * Computed from the VM's name, so web-1 gives 5.
       */
      @DerivedProperty(VM + "/nameLength")
      public static Integer getNameLength(@SourceProperty(VM + "/name") String name) {
         return name.length();
      }

      /**
       * Filtering isWeb equal true selects the VMs whose name matches web*, as the
       * custom-properties test checks.
       */
      @PredicateProperty(VM + "/isWeb")
      public static PropertyPredicate getIsWeb() {
         return new PropertyPredicate(VM + "/name", ComparisonOperator.LIKE, "web*");
      }
   }

   @QueryModel(HOST)
   public static final class HostExt {
      /**
       * The trailing ~ follows VirtualMachine/host backwards, so host-1 collects the names of vm-1
       * and vm-3, which are web-1 and web-2.
       */
      @Relationship(VM + "/host~")
      @Property(VM + "/name")
      public String[] vmNames;
   }

   /**
    * host-1 carries two VMs and host-2 carries one, which gives the reverse lengths 2 and 1.
    */
   private final InMemoryDataProvider _vpxd = new InMemoryDataProvider("vpxd")
         .model(VM, "name", "host").model(HOST, "name", "parent")
         .model("ClusterComputeResource", "name")
         .row(VM, "vm-1", "name", "web-1", "host", "host-1")
         .row(VM, "vm-2", "name", "db-1", "host", "host-2")
         .row(VM, "vm-3", "name", "web-2", "host", "host-1")
         .row(HOST, "host-1", "name", "esx-a", "parent", "c-1")
         .row(HOST, "host-2", "name", "esx-b", "parent", "c-2")
         .row("ClusterComputeResource", "c-1", "name", "gold")
         .row("ClusterComputeResource", "c-2", "name", "silver");

   /**
    * Builds a new repository on each call; the length connection wraps the related-property
    * connection so that names ending in /length can be answered over it.
    */
   private DataProvider related() {
      RelatedPropertyRepository repository =
            new RelatedPropertyRepository(Arrays.asList(VmExt.class, HostExt.class));
      return new RelatedLengthProviderConnection(
            new RelatedPropertyProviderConnection(_vpxd, () -> _vpxd, repository), repository);
   }

   @Test
   public void relatedPropertiesFollowForwardAndMultiHopRelationships() {
      // Sorting by name gives db-1, web-1 and web-2, so the keys are vm-2, vm-1, vm-3; their hosts
      // give esx-b, esx-a, esx-a, and the host parents give silver, gold, gold.
      ResultSet result = related().executeQuery(Query.Builder
            .select(VM + "/name", VM + "/hostName", VM + "/clusterName").from(VM)
            .orderBy(Arrays.asList(new SortCriterion(VM + "/name"))).build());

      assertEquals(Arrays.asList("vm-2", "vm-1", "vm-3"), ResultSetUtil.getKeys(result));
      assertEquals(Arrays.asList("esx-b", "esx-a", "esx-a"),
            ResultSetUtil.getPropertyValues(result, VM + "/hostName"));
      assertEquals(Arrays.asList("silver", "gold", "gold"),
            ResultSetUtil.getPropertyValues(result, VM + "/clusterName"));
   }

   @Test
   public void filterAndSortOnRelatedPropertyAreDoneInMemoryWithCountAndPage() {
      // hostName esx-a keeps vm-1 and vm-3. Both are in cluster gold, so the descending name
      // breaks the tie: web-2 comes first. The total is 2 and limit 1 keeps vm-3.
      ResultSet result = related().executeQuery(Query.Builder.select(VM + "/name").from(VM)
            .where(VM + "/hostName", ComparisonOperator.EQUAL, "esx-a")
            .orderBy(Arrays.asList(new SortCriterion(VM + "/clusterName"),
                  new SortCriterion(VM + "/name", SortDirection.DESCENDING, false)))
            .limit(1).withTotalCount(true).build());

      assertEquals(2, result.getTotalCount());
      assertEquals(Arrays.asList("vm-3"), ResultSetUtil.getKeys(result));
      // The related properties used to filter and sort do not appear among the result's
      // properties.
      assertEquals(Collections.singletonList(VM + "/name"), result.getProperties());
   }

   @Test
   public void reverseRelationshipCollectsAllRelatedValuesAndTheirLength() {
      // Sorting by host name puts host-1 (esx-a) first with web-1 and web-2, then host-2 with
      // db-1, so the lengths are 2 and 1.
      ResultSet result = related().executeQuery(Query.Builder
            .select(HOST + "/vmNames", HOST + "/vmNames/length").from(HOST)
            .orderBy(Arrays.asList(new SortCriterion(HOST + "/name"))).build());

      assertArrayEquals(new String[] { "web-1", "web-2" },
            (String[]) result.getItems().get(0).get(HOST + "/vmNames"));
      assertArrayEquals(new String[] { "db-1" },
            (String[]) result.getItems().get(1).get(HOST + "/vmNames"));
      assertEquals(Arrays.asList(2, 1),
            ResultSetUtil.getPropertyValues(result, HOST + "/vmNames/length"));
      // The length property shows up in the schema without the model prefix.
      assertTrue(related().getSchema().getModels().get(HOST).getProperties()
            .containsKey("vmNames/length"));
   }

   @Test
   public void customPropertiesResolveAliasesDerivedAndPredicateProperties() {
      // Extends vpxd with VmExt alone, so aliases, derived, predicate and related properties all
      // come from one repository.
      DataProvider extended = new CustomPropertyRepositories(Arrays.asList(VmExt.class))
            .extend(_vpxd, QuerySchemaCacheFactory.createNoOpCache(), "vpxd");

      // isWeb keeps web-1 and web-2. Each name has length 5, and both VMs run on host-1, so the
      // host name is esx-a for both.
      ResultSet result = extended.executeQuery(Query.Builder
            .select(VM + "/label", VM + "/nameLength", VM + "/hostName").from(VM)
            .where(VM + "/isWeb", ComparisonOperator.EQUAL, true)
            .orderBy(Arrays.asList(new SortCriterion(VM + "/label"))).build());

      assertEquals(Arrays.asList("web-1", "web-2"),
            ResultSetUtil.getPropertyValues(result, VM + "/label"));
      assertEquals(Arrays.asList(5, 5), ResultSetUtil.getPropertyValues(result, VM + "/nameLength"));
      assertEquals(Arrays.asList("esx-a", "esx-a"),
            ResultSetUtil.getPropertyValues(result, VM + "/hostName"));
      assertTrue(extended.getSchema().getModels().get(VM).getProperties()
            .keySet().containsAll(Arrays.asList("label", "nameLength", "isWeb", "hostName")));
   }

   @Test
   public void aggregatedModelMergesChildModelsSortedCountedAndPaged() {
      // Two child models with two rows each. Sorted by name together they read a-pg, b-net, c-pg,
      // d-net.
      InMemoryDataProvider networks = new InMemoryDataProvider("networks")
            .model("Network", "name").model("DistributedVirtualPortgroup", "name")
            .row("Network", "net-1", "name", "b-net")
            .row("Network", "net-2", "name", "d-net")
            .row("DistributedVirtualPortgroup", "pg-1", "name", "a-pg")
            .row("DistributedVirtualPortgroup", "pg-2", "name", "c-pg");
      ExecutorService pool = Executors.newSingleThreadExecutor();
      try {
         // The connection gets a single-thread pool, which the finally block shuts down.
         DataProvider provider = new AggregatedModelProviderConnection(networks,
               DefaultAggregatedModels.getModelLookup(), pool,
               QuerySchemaCacheFactory.createNoOpCache());
         // Across the four merged rows, offset 1 skips a-pg and limit 2 keeps b-net and c-pg, so
         // the keys are net-1 and pg-2 and the total is 4.
         ResultSet result = provider.executeQuery(Query.Builder.select("AnyNetwork/name")
               .from("AnyNetwork").orderBy(Arrays.asList(new SortCriterion("AnyNetwork/name")))
               .offset(1).limit(2).withTotalCount(true).build());

         assertEquals(4, result.getTotalCount());
         assertEquals(Arrays.asList("net-1", "pg-2"), ResultSetUtil.getKeys(result));
         List<Object> names = ResultSetUtil.getPropertyValues(result, "AnyNetwork/name");
         assertEquals(Arrays.asList("b-net", "c-pg"), names);
         assertTrue(provider.getSchema().getModels().containsKey("AnyNetwork"));
      } finally {
         pool.shutdownNow();
      }
   }
}

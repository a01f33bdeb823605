/*
 * Answers queries by turning the managed object references in each filter predicate into
 * PropertyCollector filter specs, fetching the requested properties in batches, and building a
 * ResultSet from the returned objects. executeQuery validates the query first, because the later
 * steps cast every comparable value to ManagedObjectReference and use a single resource model as
 * the target type. retrieveResults gets the PropertyCollector through a ServiceInstance stub, and
 * tags both stubs with the current query id. Sorting, total count, limit and offset are all
 * applied in memory after every page has been collected. Property paths use '/' in queries and '.'
 * for the collector, and are converted both when requesting and when reading values back.
 */
package com.vmware.cis.data.internal.adapters.pc;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.QueryMarker;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.InvalidProperty;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.FilterSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.ObjectContent;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.ObjectSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.PropertySpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.RetrieveOptions;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.RetrieveResult;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataProvider implementation that retrieves results using PropertyCollector.
 * Given user specfied filter, the PropertyCollector implementation queries the
 * PropertyCollector directly to retrieve only the necessary instances.
 */
public final class PropertyCollectorDataProvider implements DataProvider {

   private static final Logger _logger =
         LoggerFactory.getLogger(PropertyCollectorDataProvider.class);

   /**
    * toPcProperty swaps the second delimiter for the first, so "info/state" is sent to and read
    * back from the collector as "info.state".
    */
   private static final char PC_PROPERTY_PATH_DELIMITER = '.';
   private static final char DS_PROPERTY_PATH_DELIMITER = '/';
   private static final String SERVICE_INSTANCE = "ServiceInstance";

   /**
    * Each retrievePropertiesEx or continueRetrievePropertiesEx page holds at most this many
    * objects, and further objects come through the continuation token.
    */
   private static final int BATCH_SIZE = 250;
   /**
    * A single shared options instance is passed to every retrieve call, so its maxObjects is set
    * once in the static block and never changed afterwards.
    */
   private static final RetrieveOptions RETRIEVE_OPTIONS = new RetrieveOptions();
   static {
      RETRIEVE_OPTIONS.maxObjects = BATCH_SIZE;
   };

   private final Client _vlsiClient;

   PropertyCollectorDataProvider(Client vlsiClient) {
      assert vlsiClient != null;

      _vlsiClient = vlsiClient;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // Validation must run first: getResultSet casts comparable values to ManagedObjectReference
      // and takes the first resource model as the only one.
      validateQuery(query);
      return getResultSet(query);
   }

   @Override
   public QuerySchema getSchema() {
      return PropertyCollectorDataProviderProperties.SCHEMA;
   }

   private ResultSet getResultSet(Query query) {
      assert query != null;

      Filter filter = query.getFilter();
      List<String> properties = query.getProperties();
      // validateQuery rejects more than one model, so this first model is the target type for
      // every PropertySpec.
      String targetType = query.getResourceModels().iterator().next();

      List<FilterSpec> filterSpecs = new ArrayList<>();
      // Each predicate contributes its own specs, and all of them go to the collector in one
      // retrieve, which is why validateQuery rejects an AND of several predicates.
      for (PropertyPredicate propertyPredicate : filter.getCriteria()) {
         List<FilterSpec> filterSpec = createFilterSpec(properties, propertyPredicate, targetType);
         filterSpecs.addAll(filterSpec);
      }

      return retrieveResults(query, filterSpecs.toArray(new FilterSpec[filterSpecs.size()]));
   }

   private ResultSet retrieveResults(Query query, FilterSpec[] filterSpecs) {
      assert query != null;
      assert filterSpecs != null;

      ServiceInstance si = createStub(_vlsiClient);
      // The ServiceInstance stub carries the query id, so this currentTime call and the
      // retrieveContent call below are both tagged.
      si.currentTime();
      // The PropertyCollector reference comes from the service content, and the new stub needs its
      // own operationID because request contexts are per stub.
      PropertyCollector pc = VlsiClientUtil.createStub(_vlsiClient, PropertyCollector.class,
            si.retrieveContent().getPropertyCollector());

      setOpId(pc);

      _logger.trace("Sending the following filterSpecs to PropertyCollector: "
            + Arrays.toString(filterSpecs));

      List<ObjectContent> pcObjectContents = fetchResultsfromPc(pc, filterSpecs);

      // An empty list can come from no supported references, a null first page, or no objects
      // matching, and in each case the query gets ResultSetUtil's empty result.
      if (pcObjectContents.size() == 0) {
         _logger.trace("No matching objects found");

         return ResultSetUtil.emptyResult(query);
      }
      _logger.trace("Received response from PropertyCollector: " + pcObjectContents);

      final ResultSet resultSet = createResultSet(query, pcObjectContents);

      return resultSet;
   }

   /**
    * Collects every page into one list: the first call uses RETRIEVE_OPTIONS, then continuation
    * tokens are followed until one is null or a page is null. For example, 600 matching objects
    * could arrive as 250, 250 and 100, with tokens on the first two pages. An InvalidProperty
    * fault becomes an IllegalArgumentException that names the property.
    */
   private static List<ObjectContent> fetchResultsfromPc(PropertyCollector pc,
         FilterSpec[] filterSpecs) {
      RetrieveResult pcResult;
      try {
         pcResult = pc.retrievePropertiesEx(filterSpecs, RETRIEVE_OPTIONS);
      } catch (InvalidProperty ex) {
         throw new IllegalArgumentException("Invalid property " + ex.getName(), ex);
      }

      if (pcResult == null) {
         return Collections.<ObjectContent> emptyList();
      }

      List<ObjectContent> objectContents = new ArrayList<ObjectContent>();
      objectContents.addAll(Arrays.asList(pcResult.getObjects()));

      while (pcResult.token != null) {
         try {
            pcResult = pc.continueRetrievePropertiesEx(pcResult.token);
         } catch (InvalidProperty ex) {
            throw new IllegalArgumentException("Invalid property " + ex.getName(), ex);
         }
         if (pcResult == null) {
            break;
         }
         objectContents.addAll(Arrays.asList(pcResult.getObjects()));
      }
      return objectContents;
   }

   /**
    * The total count is the number of collected objects before limit and offset. Sorting also
    * happens before limit and offset, so with 10 objects, offset 4 and limit 3, the total is 10
    * and the items are the fifth to seventh in sorted order.
    */
   private static ResultSet createResultSet(Query query, List<ObjectContent> pcObjectContents) {
      assert query != null;

      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());

      for (ObjectContent objectContent : pcObjectContents) {
         createResourceItem(builder, query, objectContent);
      }

      if (query.getWithTotalCount()) {
         builder.totalCount(pcObjectContents.size());
      }

      final List<SortCriterion> sortCriteria = query.getSortCriteria();
      if (!sortCriteria.isEmpty()) {
         builder.sortItems(new DefaultItemComparator(query.getProperties(), sortCriteria));
      }
      return ResultSetUtil.applyLimitAndOffset(builder.build(), query.getLimit(),
            query.getOffset());
   }

   private static void createResourceItem(final ResultSet.Builder builder, final Query query,
         final ObjectContent objectContent) {
      assert builder != null;
      assert query != null;
      assert objectContent != null;

      final ManagedObjectReference mor = objectContent.getObj();
      DynamicProperty[] propSet = objectContent.getPropSet();
      List<Object> propertyValues = new ArrayList<>();
      Map<String, Object> valuesByProperty = getPcResultsByProperty(propSet);
      for (String property : query.getProperties()) {
         if (property.equals("@modelKey")) {
            propertyValues.add(mor);
            continue;
         } else if (property.equals("@type")) {
            propertyValues.add(mor.getType());
            continue;
         }
         final String dsSimpleProperty = QualifiedProperty.forQualifiedName(property)
               .getSimpleProperty();

         final String pcProperty = toPcProperty(dsSimpleProperty);
         propertyValues.add(valuesByProperty.get(pcProperty));
      }

      builder.item(mor, propertyValues);
   }

   /**
    * A null propSet gives an empty map, so every ordinary property in that row becomes null. If a
    * name appears twice, the later value wins.
    */
   private static Map<String, Object> getPcResultsByProperty(DynamicProperty[] propSet) {
      if (propSet == null) {
         return new HashMap<String, Object>();
      }

      final Map<String, Object> pcResultMap = new HashMap<String, Object>();
      for (DynamicProperty property : propSet) {
         pcResultMap.put(property.getName(), property.getVal());
      }
      return pcResultMap;
   }

   /**
    * Builds the spec naming which paths to fetch for the target type. Properties that
    * PropertyUtil.isSpecialProperty flags are left out of the path set, since createResourceItem
    * fills them from the reference rather than from fetched values.
    */
   private static PropertySpec createPropertySpec(List<String> properties, String targetType) {
      assert properties != null;
      assert targetType != null;

      final PropertySpec propertySpec = new PropertySpec();

      // targetType must be a EVDATIX type name the type map knows.
      final VmodlType evdatixType =
            VmodlTypeMap.Factory.getTypeMap().getEvdatixType(targetType);

      propertySpec.type = new TypeNameImpl(evdatixType);

      final List<String> pcProperties = toPcProperties(unqualifyProperties(properties));
      propertySpec.setPathSet(pcProperties.toArray(new String[0]));

      return propertySpec;
   }

   /**
    * Accepts either a single comparable value or a list of them. Each reference whose type is a
    * schema model gets its own FilterSpec with one ObjectSpec and the same PropertySpec, and other
    * references are silently skipped. For example, a list holding a Task reference and a
    * VirtualMachine reference yields one spec, since only Task is a schema model.
    */
   private List<FilterSpec> createFilterSpec(List<String> properties,
         final PropertyPredicate propertyPredicate, String targetType) {
      assert properties != null;
      assert propertyPredicate != null;
      assert targetType != null;
      List<Object> comparableObjects =
            propertyPredicate.getComparableValue() instanceof List ? (List<Object>) propertyPredicate
                  .getComparableValue()
                  : Collections.singletonList(propertyPredicate.getComparableValue());
      List<FilterSpec> filterSpecs = new ArrayList<>();
      for (Object object : comparableObjects) {
         if (isSupported((ManagedObjectReference) object)) {
            final FilterSpec filterSpec = new FilterSpec();
            ObjectSpec[] objectSpec =
                  createObjectSpec(object, propertyPredicate.getProperty());
            filterSpec.objectSet = objectSpec;
            final PropertySpec propertySpec = createPropertySpec(properties, targetType);
            if (propertySpec == null) {
               return null;
            }

            filterSpec.propSet = new PropertySpec[] { propertySpec };

            // Asks the collector to report a reference it cannot find in the results instead of
            // failing the whole retrieve.
            filterSpec.setReportMissingObjectsInResults(true);
            filterSpecs.add(filterSpec);
         }

      }

      return filterSpecs;
   }

   /**
    * The ObjectSpec has no selection set, so the collector reads properties only from the given
    * object itself.
    */
   private static ObjectSpec[] createObjectSpec(final Object object,
         String property) {
      assert object != null;
      assert property != null;

      final ObjectSpec objectSpec = new ObjectSpec();
      objectSpec.obj = (ManagedObjectReference) object;


      return new ObjectSpec[] { objectSpec };
   }

   /**
    * Only types listed as models in PropertyCollectorDataProviderProperties.SCHEMA are supported.
    */
   private Boolean isSupported(ManagedObjectReference object) {
      assert object != null;

      final String type = object.getType();

      return getSchema().getModels().containsKey(type);
   }

   private static List<String> unqualifyProperties(List<String> qualifiedProperties) {
      assert qualifiedProperties != null;

      List<String> unqualifiedProperties = new ArrayList<String>();
      for (String property : qualifiedProperties) {
         if (!PropertyUtil.isSpecialProperty(property)) {
            unqualifiedProperties.add(QualifiedProperty.forQualifiedName(property)
                  .getSimpleProperty());
         }
      }

      return unqualifiedProperties;
   }

   private static List<String> toPcProperties(List<String> unqualifiedProperties) {
      List<String> pcProperties = new ArrayList<String>();
      for (String property : unqualifiedProperties) {
         pcProperties.add(toPcProperty(property));
      }

      return pcProperties;
   }

   private static String toPcProperty(final String property) {
      assert property != null;

      return property.replace(DS_PROPERTY_PATH_DELIMITER, PC_PROPERTY_PATH_DELIMITER);
   }

   /**
    * Enforces what the filter-spec mapping can express. At most one predicate may be joined by
    * AND, and an AND with a single predicate passes. Each predicate must compare with EQUAL or IN
    * against references. At least one property is required, and more than one resource model is
    * rejected.
    */
   private static void validateQuery(Query query) {
      assert query != null;

      final Filter filter = query.getFilter();
      if (filter.getOperator() == LogicalOperator.AND && filter.getCriteria().size() > 1) {
         throw new IllegalArgumentException(
               "Conjunction between predicates in filter is not supported.");
      }

      for (PropertyPredicate propertyPredicate : filter.getCriteria()) {
         if (!isComparableValueCompatible(propertyPredicate.getComparableValue())) {
            throw new IllegalArgumentException(
                  "The comparable value must be a ManagedObjectReference of a list of ManagedObjectReferences.");
         }

         if (!propertyPredicate.getOperator().equals(ComparisonOperator.EQUAL)
               && !propertyPredicate.getOperator().equals(ComparisonOperator.IN)) {
            throw new IllegalArgumentException("The comparison operator must be IN or EQUAL.");
         }
      }

      if (query.getProperties().size() == 0) {
         throw new IllegalArgumentException("Properties are required.");
      }

      if (query.getResourceModels().size() > 1) {
         throw new IllegalArgumentException(query.getResourceModels().size() + " "
               + "ResourceModels were sent to PropertyCollectorDataProvider. The expected is 1.");
      }
   }

   /**
    * A null value is rejected, while an empty list is accepted and later produces no filter specs.
    */
   private static boolean isComparableValueCompatible(Object obj) {
      if (obj instanceof ManagedObjectReference) {
         return true;
      } else if (obj instanceof List) {
         List comparableValues = (List) obj;
         for (Object ob : comparableValues) {
            if (!(ob instanceof ManagedObjectReference)) {
               return false;
            }
         }
         return true;
      } else {
         return false;
      }

   }

   /**
    * Creates a stub to the ServiceInstance managed object, using the specified
    * VLSI client and the ServiceInstance MoRef.
    */
   private static ServiceInstance createStub(Client vlsiClient) {
      // The ServiceInstance reference has "ServiceInstance" as both its type and its value, and no
      // server GUID.
      final ManagedObjectReference siMor =
            new ManagedObjectReference(SERVICE_INSTANCE, SERVICE_INSTANCE, null);
      final ServiceInstance stub = VlsiClientUtil.createStub(
            vlsiClient, ServiceInstance.class, siMor);
      setOpId(stub);
      return stub;
   }

   /**
    * Set operationID in {@link RequestContext} of the stub.
    */
   private static void setOpId(final ManagedObject mo) {
      // When no query id is set, the stub's request context is left unchanged and no operationID
      // is added.
      String opId = QueryMarker.getQueryId();
      if (opId == null) {
         return;
      }
      getRequestContext(mo).put("operationID", opId);
   }

   /**
    * Get the {@link RequestContextImpl} from the stub, if {@link RequestContext}
    * is null set to {@link RequestContextImpl}.
    */
   private static RequestContextImpl getRequestContext(final ManagedObject mo) {
      // This assumes the object is a stub created through VlsiClientUtil. If the stub has no
      // request context yet, a new one is attached so the put in setOpId takes effect.
      Stub stub = (Stub)mo;
      RequestContextImpl rc = (RequestContextImpl)stub._getRequestContext();
      if (rc == null) {
         rc = new RequestContextImpl();
         stub._setRequestContext(rc);
      }
      return rc;
   }

}

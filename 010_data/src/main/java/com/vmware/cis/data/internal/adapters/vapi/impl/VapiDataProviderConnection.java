/*
 * Implements the data provider interface over a remote vAPI endpoint. executeQuery turns a query
 * into a query_spec structure, calls the resource model service and turns the returned items back
 * into a result set. getSchema fetches the schema the same way from the schema service. Both go
 * through invoke, which sends the locale as accept-language, waits for the asynchronous answer up
 * to the read timeout, and maps vAPI errors to exceptions. Names in properties, resource models,
 * sort criteria and filters pass through toRemote, and values cross the wire through
 * VapiValueConverter in both directions.
 */
package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.OptionalValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.std.errors.StructDefinitions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Data provider of a remote vAPI data provider: queries go to
 * "com.vmware.cis.data.provider.resource_model" (operation "query"), the schema comes from
 * "com.vmware.cis.data.provider.metadata.schema" (operation "get"). Values are passed as the
 * Java values of their vAPI data values ({@link VapiValueConverter}).
 */
public final class VapiDataProviderConnection implements DataProvider {

   /**
    * Service ids of the two remote operations that invoke calls.
    */
   static final String RESOURCE_MODEL_SERVICE = "com.vmware.cis.data.provider.resource_model";
   static final String SCHEMA_SERVICE = "com.vmware.cis.data.provider.metadata.schema";
   /**
    * Prefix of the structure type names that executeQuery and toFilter build: the query spec, sort
    * criterion, property predicate and filter.
    */
   private static final String PREFIX = RESOURCE_MODEL_SERVICE + ".";

   /**
    * Standard vAPI error types that toException can turn into their binding exceptions; an error
    * with any other name becomes an IllegalStateException.
    */
   private static final List<StructType> ERRORS = Arrays.asList(
         StructDefinitions.operationNotFound, StructDefinitions.invalidArgument,
         StructDefinitions.unauthenticated, StructDefinitions.unauthorized,
         StructDefinitions.unsupported, StructDefinitions.notFound,
         StructDefinitions.serviceUnavailable, StructDefinitions.timedOut,
         StructDefinitions.internalServerError, StructDefinitions.error);

   private final ApiProvider _apiProvider;
   private final URI _endpointUri;
   private final boolean _useUnqualifiedProperties;
   private final Locale _locale;
   private final int _readTimeoutMs;

   /**
    * @param apiProvider the vAPI endpoint
    * @param endpointUri the endpoint URL, for messages
    * @param useUnqualifiedProperties whether the endpoint names properties without their model
    *           ("name" rather than "Model/name")
    * @param locale the locale of messages, may be {@code null}
    * @param readTimeoutMs how long to wait for an answer
    */
   public VapiDataProviderConnection(ApiProvider apiProvider, URI endpointUri,
         boolean useUnqualifiedProperties, Locale locale, int readTimeoutMs) {
      // These checks run only with assertions enabled; otherwise a null provider fails at the
      // first invoke, and a timeout of zero or less makes every wait time out at once unless the
      // answer is already there.
      assert apiProvider != null;
      assert readTimeoutMs > 0;
      _apiProvider = apiProvider;
      _endpointUri = endpointUri;
      _useUnqualifiedProperties = useUnqualifiedProperties;
      _locale = locale;
      _readTimeoutMs = readTimeoutMs;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // A mutable copy, so the model key can be appended without changing the caller's query.
      List<String> properties = new ArrayList<>(query.getProperties());
      // Each result item needs its model key, so if the caller didn't ask for it, it is requested
      // as an extra last column. Example: [name, size] is sent as [name, size, model key] with
      // keyIndex 2, and subList(0, 2) in the item loop drops the extra column again.
      int keyIndex = indexOfModelKey(properties);
      if (keyIndex < 0) {
         properties.add(PropertyUtil.MODEL_KEY);
         keyIndex = properties.size() - 1;
      }
      // Unset optionals in the spec stand for no filter, no sort and no limit.
      StructValue spec = new StructValue(PREFIX + "query_spec");
      spec.setField("properties", strings(properties));
      spec.setField("resource_models", strings(query.getResourceModels()));
      spec.setField("filter", query.getFilter() == null ? new OptionalValue()
            : new OptionalValue(toFilter(query.getFilter())));
      ListValue sort = new ListValue();
      for (SortCriterion criterion : query.getSortCriteria()) {
         StructValue s = new StructValue(PREFIX + "sort_criterion");
         s.setField("property", new StringValue(toRemote(criterion.getProperty())));
         s.setField("sort_direction", new StringValue(criterion.getSortDirection().name()));
         s.setField("ignore_case", new OptionalValue(new BooleanValue(criterion.isIgnoreCase())));
         sort.add(s);
      }
      // An empty sort list is sent as an unset optional rather than as an empty list.
      spec.setField("sort_criteria", query.getSortCriteria().isEmpty() ? new OptionalValue()
            : new OptionalValue(sort));
      // A negative limit means no limit and is left unset; the offset and the total-count flag are
      // always sent.
      spec.setField("limit", query.getLimit() < 0 ? new OptionalValue()
            : new OptionalValue(new IntegerValue(query.getLimit())));
      spec.setField("offset", new OptionalValue(new IntegerValue(query.getOffset())));
      spec.setField("return_total_count", new OptionalValue(new BooleanValue(query.getWithTotalCount())));
      StructValue input = new StructValue("operation-input");
      input.setField("query_spec", spec);

      // Blocks until the answer arrives or the read timeout passes; failures surface as exceptions
      // thrown by invoke.
      StructValue output = (StructValue) invoke(RESOURCE_MODEL_SERVICE, "query", input);

      // The result set gets only the caller's properties, not an appended key.
      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      // Each item's property_values follow the order of the property list that was sent, so
      // keyIndex finds the key and the first n values are the requested ones.
      for (DataValue itemValue : (ListValue) output.getField("items")) {
         List<Object> values = VapiValueConverter.fromListValue(
               (ListValue) ((StructValue) itemValue).getField("property_values"));
         builder.item(values.get(keyIndex), values.subList(0, query.getProperties().size()));
      }
      // fromDataValue gives the optional integer as a Long, or null when unset; the count is set
      // only if the caller asked for it and the endpoint returned one.
      Object totalCount = VapiValueConverter.fromDataValue(output.getOptional("total_count"));
      if (query.getWithTotalCount() && totalCount != null) {
         builder.totalCount(((Long) totalCount).intValue());
      }
      return builder.build();
   }

   @Override
   public QuerySchema getSchema() {
      // The schema operation takes no parameters, so an empty operation input is sent.
      StructValue info = (StructValue) invoke(SCHEMA_SERVICE, "get", new StructValue("operation-input"));
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      // Models and properties arrive as lists of key/value entry structures; LinkedHashMap keeps
      // the endpoint's order, and a repeated key replaces the earlier entry.
      for (DataValue modelEntry : (ListValue) info.getField("models")) {
         StructValue model = (StructValue) ((StructValue) modelEntry).getField("value");
         Map<String, PropertyInfo> properties = new LinkedHashMap<>();
         for (DataValue propertyEntry : (ListValue) model.getField("properties")) {
            StructValue property = (StructValue) ((StructValue) propertyEntry).getField("value");
            // An unset filterable flag counts as not filterable; only filterable properties carry
            // a type.
            Object filterable = VapiValueConverter.fromDataValue(property.getOptional("filterable"));
            Object type = VapiValueConverter.fromDataValue(property.getOptional("type"));
            properties.put(key(propertyEntry), Boolean.TRUE.equals(filterable)
                  ? PropertyInfo.forFilterableProperty(toPropertyType((String) type))
                  : PropertyInfo.forNonFilterableProperty());
         }
         models.put(key(modelEntry), new ModelInfo(properties));
      }
      return QuerySchema.forModels(models);
   }

   /**
    * Reads the string key of a key/value entry structure.
    */
   private static String key(DataValue entry) {
      return (String) VapiValueConverter.fromDataValue(((StructValue) entry).getField("key"));
   }

   /** Types the query API has keep their name; numbers, enumerations and others are strings. */
   private static PropertyType toPropertyType(String remoteType) {
      // Matching is by exact enum name; an unknown type, or an unset one arriving as null, falls
      // back to STRING.
      for (PropertyType type : PropertyType.values()) {
         if (type.name().equals(remoteType)) {
            return type;
         }
      }
      return PropertyType.STRING;
   }

   private StructValue toFilter(Filter filter) {
      ListValue criteria = new ListValue();
      for (PropertyPredicate predicate : filter.getCriteria()) {
         StructValue p = new StructValue(PREFIX + "property_predicate");
         p.setField("property", new StringValue(toRemote(predicate.getProperty())));
         p.setField("operator", new StringValue(predicate.getOperator().name()));
         Object value = predicate.getComparableValue();
         // A collection goes to comparable_list and a scalar to comparable_value, with the other
         // field sent unset; a null scalar leaves both fields unset.
         if (value instanceof Collection) {
            p.setField("comparable_value", new OptionalValue());
            p.setField("comparable_list", new OptionalValue(VapiValueConverter.toDataValue(value)));
         } else {
            p.setField("comparable_value", value == null ? new OptionalValue()
                  : new OptionalValue(VapiValueConverter.toDataValue(value)));
            p.setField("comparable_list", new OptionalValue());
         }
         p.setField("array_operator", predicate.getArrayOperator() == null ? new OptionalValue()
               : new OptionalValue(new StringValue(predicate.getArrayOperator().name())));
         p.setField("ignore_case", new OptionalValue(new BooleanValue(predicate.isIgnoreCase())));
         criteria.add(p);
      }
      StructValue f = new StructValue(PREFIX + "filter");
      f.setField("criteria", criteria);
      f.setField("operator", new StringValue(filter.getOperator().name()));
      return f;
   }

   /**
    * Used for both property and resource model names; each value passes through toRemote, which
    * changes only syntactically qualified names.
    */
   private ListValue strings(Collection<String> values) {
      ListValue list = new ListValue();
      for (String value : values) {
         list.add(new StringValue(toRemote(value)));
      }
      return list;
   }

   /**
    * With unqualified properties enabled, a qualified name such as Model/name is sent as name;
    * unqualified names, and every name on other endpoints, pass unchanged.
    */
   private String toRemote(String property) {
      if (_useUnqualifiedProperties && QualifiedProperty.isSyntacticallyQualified(property)) {
         return QualifiedProperty.forQualifiedName(property).getSimpleProperty();
      }
      return property;
   }

   /**
    * Position of the first model key property, or -1 when the list has none.
    */
   private static int indexOfModelKey(List<String> properties) {
      for (int i = 0; i < properties.size(); i++) {
         if (PropertyUtil.isModelKey(properties.get(i))) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Runs one remote operation synchronously on top of the asynchronous vAPI call and returns its
    * output, or throws.
    */
   private DataValue invoke(String serviceId, String operationId, DataValue input) {
      Map<String, String> appData = new LinkedHashMap<>();
      if (_locale != null) {
         appData.put("accept-language", _locale.toLanguageTag());
      }
      ExecutionContext ctx = new ExecutionContext(new ExecutionContext.ApplicationData(appData),
            null, null);
      // The handle completes this future from whichever thread delivers the answer; progress
      // updates are ignored.
      final CompletableFuture<MethodResult> result = new CompletableFuture<>();
      _apiProvider.invoke(serviceId, operationId, input, ctx, new AsyncHandle<MethodResult>() {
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
         // Waits at most the read timeout; an answer that arrives later only completes a future
         // that nobody reads any more.
         methodResult = result.get(_readTimeoutMs, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
         throw new IllegalStateException("No answer from " + _endpointUri + " within "
               + _readTimeoutMs + " ms", e);
      } catch (InterruptedException e) {
         // Restores the interrupt flag, which catching InterruptedException clears, before
         // failing.
         Thread.currentThread().interrupt();
         throw new IllegalStateException("Interrupted while querying " + _endpointUri, e);
      } catch (ExecutionException e) {
         // A RuntimeException passed to setError is rethrown as it is; any other cause is wrapped.
         throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
               : new IllegalStateException(e.getCause());
      }
      // A call can be delivered and still carry a vAPI error, which is converted into an exception
      // here.
      if (!methodResult.success()) {
         throw toException(methodResult.getError());
      }
      return methodResult.getOutput();
   }

   /** A standard vAPI error as its binding exception. */
   private static RuntimeException toException(ErrorValue error) {
      // The first error type with the same name decides the binding exception, and
      // TypeConverterImpl fills it from the error's fields.
      for (StructType type : ERRORS) {
         if (type.getName().equals(error.getName())) {
            return new TypeConverterImpl().convertToJava(error, type);
         }
      }
      return new IllegalStateException("vAPI error: " + error);
   }

   @Override
   public String toString() {
      return "VapiDataProviderConnection(" + _endpointUri + ")";
   }
}

package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vapi.VapiPropertyValueConverter;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.internal.util.UnqualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StringValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link WcpDvsNameRelationshipSpecialCase} class adds a virtual property to
 * the {@code com.vmware.wcp.DistributedSwitchResourceModel} resource model.
 * <p>
 * The {@code name} property of a WCP distributed switch is resolved by converting the
 * resource key into the UUID of the switch and looking up the name of the
 * {@code VmwareDistributedVirtualSwitch} with that UUID.
 */
final class WcpDvsNameRelationshipSpecialCase implements DataProvider {

    private final static Logger _logger = LoggerFactory
            .getLogger(CrossProviderRelationships.class);

    final static String VMWARE_DVS_MODEL = "VmwareDistributedVirtualSwitch";
    final static String WCP_DVS_MODEL = "com.vmware.wcp.DistributedSwitchResourceModel";
    final static String UUID_PROP = "uuid";
    final static String NAME_PROP = "name";
    final static String VMWARE_DVS_UUID = VMWARE_DVS_MODEL + "/" + UUID_PROP;
    final static String VMWARE_DVS_NAME = VMWARE_DVS_MODEL + "/" + NAME_PROP;
    final static String WCP_DVS_NAME = WCP_DVS_MODEL + "/" + NAME_PROP;

    private final DataProvider _provider;
    private final VapiPropertyValueConverter _propertyConverter;

    /**
     * Constructor
     * @param provider An inner provider (possibly wrapped by outer, generic functionality)
     * @param propertyConverter A {@link VapiPropertyValueConverter} for the (outer) provider
     */
    WcpDvsNameRelationshipSpecialCase(final DataProvider provider,
                                      final VapiPropertyValueConverter propertyConverter) {
        assert provider != null;
        assert propertyConverter != null;
        this._provider = provider;
        this._propertyConverter = propertyConverter;
    }

    @Override
    public ResultSet executeQuery(final Query query) {
        assert query != null;

        // Only a single-model query on the WCP switch model that selects its name is rewritten;
        // every other query goes to the inner provider unchanged, so the extra lookup is never
        // paid for it.
        if (skip(query)) {
            return _provider.executeQuery(query);
        }

        // Construct a query that we need for the "inner" provider. Since the [WCP] DVS name
        // property is not known to the inner provider, we need to remove it from the query.
        final Query modifiedQuery = modifyQuery(query);

        // Retrieve the data from the inner provider (much easier to play around with in
        // the following steps).
        final ResultSet result = _provider.executeQuery(modifiedQuery);

        // Retrieve the UUIDs of the DVS behind the keys of the result.
        final Map<Object, String> uuidsByKey = getUuidsByKey(ResultSetUtil.getKeys(result));

        // Make one call to the inner provider in order to retrieve all of the DVS names by their
        // UUIDs.
        final Map<String, String> namesByUuid = getNamesByUuid(uuidsByKey.values());

        // Finally, combine the previous data fetches to provide the DVS names for the
        // different keys.
        final Map<Object, String> namesByKey = toNamesByKey(uuidsByKey, namesByUuid);

        // Construct the result based on the names.
        final ResultSet modifiedResult = modifyResult(query.getProperties(), result, namesByKey);

        return modifiedResult;
    }

    @Override
    public QuerySchema getSchema() {
        final QuerySchema baseSchema = _provider.getSchema();

        // Update the schema only in case all necessary models & properties are present.
        if (baseSchema.getModels().containsKey(WCP_DVS_MODEL)
                && hasProperty(baseSchema, VMWARE_DVS_MODEL, UUID_PROP)
                && hasProperty(baseSchema, VMWARE_DVS_MODEL, NAME_PROP)) {
            // Registered as non-filterable because the value is computed after the inner query
            // runs, so no inner filter or sort could apply to it.
            return addProperty(baseSchema, WCP_DVS_MODEL, NAME_PROP,
                               QuerySchema.PropertyInfo.forNonFilterableProperty());
        } else {
            _logger.debug("Skip the registration of {} since not all of the relationship hops "
                          + "are available in the schema.", WCP_DVS_NAME);
            return baseSchema;
        }
    }

    private static boolean skip(final Query query) {
        assert query != null;

        // We only need to do stuff in order to support queries which retrieve data about
        // the WcpDvsName [only]!
        final Collection<String> resourceModels = query.getResourceModels();
        // Either more than 1 resource models in the query
        return resourceModels.size() > 1
                // or not the (WCP-DVS) model
               || !resourceModels.contains(WCP_DVS_MODEL)
                // or the (WCP-DVS) model but not the 'name' property while [it] is
                // the property that we're looking for.
               || !query.getProperties().contains(WCP_DVS_NAME);
    }

    private static Query modifyQuery(final Query query) {
        assert query != null;

        final List<String> properties = query.getProperties();
        final List<String> newProperties = new ArrayList<String>(properties.size());
        for (final String property : properties) {
            if (property.equals(WCP_DVS_NAME)) {
                continue;
            }
            newProperties.add(property);
        }

        return QueryCopy.copyAndSelect(query, newProperties).build();
    }

    private Map<Object, String> getUuidsByKey(final Collection<Object> keys) {
        assert keys != null;

        // Insertion order follows the result keys, so later maps keep the inner provider's item
        // order.
        final Map<Object, String> uuidsByKey = new LinkedHashMap<Object, String>();
        for (final Object key : keys) {
            // 'Convert' the opaque keys into String values (they are originally vAPI
            // String values).
            final DataValue vapiId = _propertyConverter.toVapiComparableValue("@modelKey", key);
            assert vapiId instanceof StringValue;
            final String uuid = ((StringValue) vapiId).getValue();
            uuidsByKey.put(key, uuid);
        }

        return uuidsByKey;
    }

    private Map<String, String> getNamesByUuid(final Collection<String> uuids) {
        assert uuids != null;

        // No keys means no second query, and no IN predicate with an empty list.
        if (uuids.isEmpty()) {
            return Collections.emptyMap();
        }

        final Query query =
                Query.Builder.select(VMWARE_DVS_UUID, VMWARE_DVS_NAME)
                       .from(VMWARE_DVS_MODEL)
                       .where(VMWARE_DVS_UUID, PropertyPredicate.ComparisonOperator.IN, uuids)
                       .build();
        final ResultSet result = _provider.executeQuery(query);

        final Map<String, String> namesByUuid = new LinkedHashMap<String, String>();
        for (ResourceItem item : result.getItems()) {
            final String uuid = (String) item.get(VMWARE_DVS_UUID);
            final String name = (String) item.get(VMWARE_DVS_NAME);
            // If two switches report the same UUID, the last one read wins.
            namesByUuid.put(uuid, name);
        }

        return namesByUuid;
    }

    private Map<Object, String> toNamesByKey(Map<Object, String> uuidsByKey,
                                               Map<String, String> namesByUuid) {
        assert uuidsByKey != null;
        assert namesByUuid != null;

        final Map<Object, String> namesByKey = new LinkedHashMap<Object, String>();
        for (Object key : uuidsByKey.keySet()) {
            String uuid = uuidsByKey.get(key);
            String name = namesByUuid.get(uuid);
            namesByKey.put(key, name);
        }

        return namesByKey;
    }

    private static ResultSet modifyResult(final List<String> properties,
                                          final ResultSet result,
                                          final Map<Object, String> namesByKey) {
        assert properties != null;
        assert result != null;
        assert namesByKey != null;

        final ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);

        for (final ResourceItem item : result.getItems()) {
            List<Object> values = new ArrayList<Object>(properties.size());

            for (String property : properties) {
                // In case the property is, in reality, the [WCP] DVS name, we'll pull from
                // the mapping of names by keys whose values we fetched earlier during the
                // query processing.
                if (property.equals(WCP_DVS_NAME)) {
                    final Object key = item.getKey();
                    final String name = namesByKey.get(key);
                    values.add(name);
                } else {
                    final Object value = item.get(property);
                    values.add(value);
                }
            }

            resultBuilder.item(item.getKey(), values);
        }

        // The total count is taken from the inner result, which is valid because only a selected
        // property was removed, not a filter.
        resultBuilder.totalCount(result.getTotalCount());

        return resultBuilder.build();
    }

    static boolean hasProperty(final QuerySchema schema, final String model,
                               final String property) {
        assert schema != null;
        assert model != null;
        assert property != null;

        final Map<String, QuerySchema.ModelInfo> modelInfos = schema.getModels();
        final QuerySchema.ModelInfo modelInfo = modelInfos.get(model);
        // A missing model counts as a missing property, so getSchema then returns the base schema.
        if (modelInfo == null) {
            return false;
        }
        final Map<String, QuerySchema.PropertyInfo> propertyInfos = modelInfo.getProperties();
        // Only the root of the property name is looked up in the model's properties.
        final String rootProperty = UnqualifiedProperty.getRootProperty(property);
        final QuerySchema.PropertyInfo propertyInfo = propertyInfos.get(rootProperty);

        return propertyInfo != null;
    }


    static QuerySchema addProperty(final QuerySchema schema, final String model,
            final String property, final QuerySchema.PropertyInfo propertyInfo) {
        assert schema != null;
        assert model != null;
        assert property != null;
        assert propertyInfo != null;
        final Map<String, QuerySchema.ModelInfo> models = schema.getModels();
        final Map<String, QuerySchema.ModelInfo> newModels =
                new LinkedHashMap<String, QuerySchema.ModelInfo>();
        // Model order is kept, and unaffected models reuse their existing ModelInfo; if the model
        // is absent, the schema comes back unchanged.
        for (final String curModel : models.keySet()) {
            final QuerySchema.ModelInfo modelInfo = models.get(curModel);
            if (curModel.equals(model)) {
                final Map<String, QuerySchema.PropertyInfo> propertyInfos =
                        modelInfo.getProperties();
                assert !propertyInfos.containsKey(property);
                final Map<String, QuerySchema.PropertyInfo> newPropertyInfos =
                        new LinkedHashMap<String, QuerySchema.PropertyInfo>(propertyInfos);
                // The new property is appended after the model's existing properties.
                newPropertyInfos.put(property, propertyInfo);
                newModels.put(curModel, new QuerySchema.ModelInfo(newPropertyInfos));
            } else {
                newModels.put(curModel, modelInfo);
            }
        }
        return QuerySchema.forModels(newModels);
    }
}

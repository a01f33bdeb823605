package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vapi.VapiPropertyValueConverter;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.data.DataValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The provider which transforms the property values based on their types.
 *
 */
public final class VapiValueConverterProvider implements DataProvider {

    private DataProvider _provider;
    private VapiPropertyValueConverter _valueConverter;
    private String _instanceUuid;

    /**
     * Creates a new instance of {@link VapiValueConverterProvider}
     *
     * @param provider A non-null provider to which the calls are delegated
     * @param valueConverter A non-null value converter used to transform
     * the property values.
     */
    public VapiValueConverterProvider(
            DataProvider provider,
            VapiPropertyValueConverter valueConverter) {
        this(provider, valueConverter, null);
    }

    /**
     * Creates a new instance of {@link VapiValueConverterProvider}
     *
     * @param provider A non-null provider to which the calls are delegated
     * @param valueConverter A non-null value converter used to transform
     * the property values.
     * @param instanceUuid The instance uuid passed to the value converter
     * when converting results; may be null only for the default converter.
     */
    public VapiValueConverterProvider(
            DataProvider provider,
            VapiPropertyValueConverter valueConverter,
            String instanceUuid) {
        assert provider != null;
        assert valueConverter != null;
        // A null instance uuid is allowed only with the default converter; any other converter
        // always gets a uuid when results are converted.
        assert instanceUuid != null ||
                valueConverter instanceof VapiPropertyValueConverter.DefaultConverter;

        _provider = provider;
        _valueConverter = valueConverter;
        _instanceUuid = instanceUuid;
    }

    @Override
    public ResultSet executeQuery(Query query) {
        assert query != null;

        // Convert the predicates of the query to DVs so that the backing
        // providers can use them directly for querying
        Query modifiedQuery = modifyQuery(query);

        ResultSet result = _provider.executeQuery(modifiedQuery);
        return modifyResult(query.getProperties(), result);
    }

    /**
     *  Modifies the query predicates to be used by the backing providers
     */
    private Query modifyQuery(Query query) {
        assert query != null;

        List<String> modifiedProperties = query.getProperties();
        // Include the @type property in the result DVs in order to transform
        // the result encoded in Simple DV in to the actual converted DV
        if (query.getLimit() != 0) {
            modifiedProperties = modifyProperties(query.getProperties());
        }

        Filter modifiedFilter = modifyFilter(query.getFilter());

        return QueryCopy.copyAndSelect(query, modifiedProperties)
                        .where(modifiedFilter)
                        .build();
    }

    /**
     *  Includes the @type property to all models that do not select it explicitly.
     *  This property hold the type of the model which is needed to know in
     *  what format should be encoded the response i.e. as Short or Long for example.
     */
    private List<String> modifyProperties(List<String> properties) {
        assert properties != null;

        List<String> modifiedProperties = new ArrayList<>();
        boolean includedType = false;
        for (String property : properties) {
            // If any selected property is a type property per PropertyUtil.isType, nothing is
            // appended. For example [name] becomes [name, @type].
            if (PropertyUtil.isType(property)) {
                includedType = true;
            }
            modifiedProperties.add(property);
        }

        if (!includedType) {
            modifiedProperties.add("@type");
        }

        return modifiedProperties;
    }

    /**
     *  Modifies all the comparable values of the predicates of a filter.
     */
    private Filter modifyFilter(Filter filter) {
        // A query without a filter keeps no filter.
        if (filter == null) {
            return null;
        }

        List<PropertyPredicate> modifiedPredicates =
                new ArrayList<>(filter.getCriteria().size());
        for (PropertyPredicate predicate : filter.getCriteria()) {
            PropertyPredicate modifiedPredicate = modifyPredicate(predicate);
            modifiedPredicates.add(modifiedPredicate);
        }

        return new Filter(modifiedPredicates, filter.getOperator());
    }

    /**
     * Converts the comparable values of a predicate
     */
    private PropertyPredicate modifyPredicate(PropertyPredicate predicate) {
        assert predicate != null;

        String property = predicate.getProperty();
        PropertyPredicate.ComparisonOperator operator = predicate.getOperator();
        Object comparableValue = predicate.getComparableValue();
        Object modifiedValue;

        // IN and NOT_IN require a collection value, and each element is converted on its own.
        // Every other operator converts the whole value as one. Null values and null elements fail
        // the assertion in toComparableValue.
        if (PropertyPredicate.ComparisonOperator.IN.equals(operator) ||
                PropertyPredicate.ComparisonOperator.NOT_IN.equals(operator)) {
            Collection<?> comparableList = (Collection<?>) comparableValue;
            List<Object> modifiedList = new ArrayList<>(comparableList.size());
            for (Object comparableElement : comparableList) {
                Object modifiedElement = toComparableValue(property, comparableElement);
                modifiedList.add(modifiedElement);
            }
            modifiedValue = modifiedList;
        } else {
            modifiedValue = toComparableValue(property, comparableValue);
        }

        // Array operator and ignore-case flag are carried over unchanged; only the comparable
        // value is replaced.
        return new PropertyPredicate(property, predicate.getArrayOperator(),
                predicate.getOperator(), modifiedValue, predicate.isIgnoreCase());
    }

    /**
     *  Converts the value to DV of a property based on its type
     */
    private Object toComparableValue(String property, Object comparableValue) {
        assert property != null;
        assert comparableValue != null;

        DataValue dataValue = _valueConverter.toVapiComparableValue(property, comparableValue);
        return VapiValueConverter.fromDataValue(dataValue);
    }

    /**
     * Transforms the vAPI encoded result values of the underlying provider
     * back into objects using the value converter and the type of each item.
     */
    private ResultSet modifyResult(List<String> properties, ResultSet result) {
        assert properties != null;
        assert result != null;

        ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);
        for (ResourceItem item : result.getItems()) {
            // Read from the raw item even when the caller did not select @type, which is why
            // modifyQuery appends it.
            String type = (String) item.get("@type");

            List<Object> modifiedValues = new ArrayList<>(properties.size());
            for (String property : properties) {
                Object value = item.get(property);
                Object modifiedValue = fromVapiResultDataValue(property, type, value);
                modifiedValues.add(modifiedValue);
            }

            // The key is converted like a property named @modelKey, using the same item type as
            // the values.
            Object key = fromVapiResultDataValue("@modelKey",
                                                 type,
                                                 item.getKey());
            resultBuilder.item(key, modifiedValues);
        }

        // The total count from the wrapped provider passes through unconverted.
        return resultBuilder.totalCount(result.getTotalCount()).build();
    }

    private Object fromVapiResultDataValue(String property, String type, Object value) {
        assert property != null;
        assert type != null;

        if (value == null) {
            return null;
        }

        // Currently all object properties we get from the
        // providers are DVs.
        // In order to keep the logic centralized and in this provider only,
        // convert it back from object to dv so we know the exact type.
        DataValue dataValue = VapiValueConverter.toDataValue(value);
        return _valueConverter.fromVapiResultDataValue(property, type, dataValue, _instanceUuid);
    }

    /**
     * Get schema of the underlying dataprovider
     */
    @Override
    public QuerySchema getSchema() {
        return _provider.getSchema();
    }

    @Override
    public String toString() {
        return _provider.toString();
    }
}

/*
 * Resolves filters on the "tags" property of a fixed list of inventory models into the keys of
 * tagged entities. Predicates must use EQUAL, the ANY array operator and ManagedObjectReference
 * values. Their tag values are deduplicated and sent in a single IN query to the tag-association
 * data provider, which returns entity and tag pairs. AND keeps only entities paired with every
 * requested tag, and any other operator keeps every returned entity. Entities that come back as
 * DynamicID are converted to keys by splitting their id at the first colon.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagsFilteringProvider implements BackCompatFilteringProvider {

    private static final Logger _logger = LoggerFactory.getLogger(TagsFilteringProvider.class);

    /**
     * The entity and tag property paths below are formed by appending "/entity" and "/tag" to this
     * model name.
     */
    private static final String MODEL_TAG_ASSOCIATION = "inventoryservice:InventoryServiceTagAssociation";
    private static final String PROPERTY_TAG_ASSOCIATION_ENTITY = MODEL_TAG_ASSOCIATION + "/" + "entity";
    private static final String PROPERTY_TAG_ASSOCIATION_TAG = MODEL_TAG_ASSOCIATION + "/" + "tag";

    /**
     * The models for which this class provides the tags property.
     */
    private static final Collection<String> MODELS = Arrays.asList("VimSearch", "ClusterComputeResource", "Datacenter",
            "Datastore", "DistributedVirtualPortgroup", "DistributedVirtualSwitch", "Folder", "HostSystem",
            "NonSystemFolder", "NonRootResourcePool", "Network", "OpaqueNetwork", "ResourcePool", "StoragePod",
            "VirtualApp", "VmwareDistributedVirtualSwitch", "VirtualMachine");
    private static final String TAGS_PROPERTY = "tags";
    private static final Collection<String> PROPERTIES;

    static {
        // One "<model>/tags" path is built per model, such as "HostSystem/tags", giving 17 entries
        // in MODELS order.
        final Collection<String> properties = new ArrayList<>(MODELS.size());
        for (String model : MODELS) {
            properties.add(model + "/" + TAGS_PROPERTY);
        }
        // The unmodifiable wrapper stops callers of getProperties from changing the shared list.
        PROPERTIES = Collections.unmodifiableCollection(properties);
    }

    @Override
    public Collection<String> getProperties() {
        return PROPERTIES;
    }

    /**
     * Gets information about the provided back-compat property.
     *
     * @return the property information. Not null.
     * @see QuerySchema.PropertyInfo
     */
    @Override
    public QuerySchema.PropertyInfo getPropertyInfo() {
        // The property is declared filterable and of type ID, which matches the
        // ManagedObjectReference values that validatePredicates requires.
        return QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID);
    }

    /**
     * Executes the passed back-compat predicates against the supplied data sources and returns the keys of the result.
     *
     * @param predicates
     * the back-compat predicates. Not null.
     * @param logicalOperator
     * the logical operator to join predicates. Not null.
     * @param dataProviders
     * various data sources. Not null.
     * @throws UnsupportedOperationException
     * if a predicate has an unsupported property, operator or array operator
     * @throws IllegalArgumentException
     * if a predicate value is not of the expected type
     * @throws IllegalStateException
     * if the corresponding data-provider cannot be retrieved
     * @return the unique keys of the result
     */
    @Override
    public Set<Object> fetchKeys(final Collection<PropertyPredicate> predicates, final LogicalOperator logicalOperator,
            final BackCompatProvidersContext dataProviders) {

        assert predicates != null;
        assert dataProviders != null;
        assert logicalOperator != null;

        // This check runs before validation, so a missing tag-association provider throws
        // IllegalStateException even when the predicates are invalid.
        if (dataProviders.getTagAssociationDataProvider() == null) {
            throw new IllegalStateException(String.format("Unable to filter by '%s' property, "
                    + "because there is no Tag Associations Data Provider provided.", TAGS_PROPERTY));
        }

        validatePredicates(predicates);

        final long startTime = System.currentTimeMillis();

        // All predicates are folded into one tag collection, so exactly one query runs no matter
        // how many predicates arrive.
        final Collection<Object> tags = getTags(predicates);
        final Query taggingQuery = createTaggingQuery(tags);

        final ResultSet resultSet = dataProviders.getTagAssociationDataProvider().executeQuery(taggingQuery);

        Set<Object> result = null;
        // intersect needs the requested tags so it can check each entity's coverage, while union
        // only collects entities. For tags {t1, t2} and rows (e1, t1), (e1, t2), (e2, t1), AND
        // gives {e1} and OR gives {e1, e2}.
        if (LogicalOperator.AND.equals(logicalOperator)) {
            result = intersect(resultSet, tags);
        } else {
            result = union(resultSet);
        }

        // Unlike the timing log in similar providers, this message also prints the full key set,
        // which can be large.
        _logger.debug("Filter by '{}' back-compat executed in {} ms. Found keys: {}", TAGS_PROPERTY,
                System.currentTimeMillis() - startTime, result);

        return result;
    }

    private static void validatePredicates(final Collection<PropertyPredicate> predicates) {
        for (final PropertyPredicate predicate : predicates) {
            assert predicate != null;
            // This is a suffix test, so any of the "<model>/tags" paths passes, as does any other
            // path ending in "tags".
            if (!predicate.getProperty().endsWith(TAGS_PROPERTY)) {
                throw new UnsupportedOperationException(String.format("Invalid property '%s' for provider %s.",
                            predicate.getProperty(), TagsFilteringProvider.class.getName()));
            }
            if (!predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL)) {
                throw new UnsupportedOperationException(String.format("Cannot filter property %s with operator %s",
                        TAGS_PROPERTY, predicate.getOperator()));
            }
            if (!PropertyPredicate.ArrayOperator.ANY.equals(predicate.getArrayOperator())) {
                throw new UnsupportedOperationException(String.format("Cannot filter property %s with array operator %s",
                        TAGS_PROPERTY, predicate.getArrayOperator()));

            }
            // Only ManagedObjectReference values are accepted; these become the members of the IN
            // list sent to the tag-association query.
            if (!(predicate.getComparableValue() instanceof ManagedObjectReference)) {
                throw new IllegalArgumentException(String.format(
                        "Expected property %s to be of type %s, but it was of type %s.", TAGS_PROPERTY,
                        ManagedObjectReference.class.getName(), predicate.getComparableValue().getClass().getName()));
            }
        }
    }

    private static Collection<Object> getTags(final Collection<PropertyPredicate> predicates) {
        assert predicates != null;
        // The LinkedHashSet drops repeated tags and keeps first-seen order, so the IN list and the
        // AND check each see a tag only once.
        final Collection<Object> tags = new LinkedHashSet<>();
        for (final PropertyPredicate predicate : predicates) {
            assert predicate != null;
            assert predicate.getProperty().endsWith(TAGS_PROPERTY);
            assert predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL);
            assert predicate.getArrayOperator().equals(PropertyPredicate.ArrayOperator.ANY);
            tags.add(predicate.getComparableValue());
        }
        return tags;
    }

    /**
     * Create a query for the {@link #MODEL_TAG_ASSOCIATION} model, which will return the associated entities
     * for a collection of tags.
     */
    private static Query createTaggingQuery(final Collection<Object> tags) {
        assert tags != null;
        // A single IN predicate matches association rows whose tag is any of the requested tags.
        final Filter filter = new Filter(Arrays.asList(new PropertyPredicate(PROPERTY_TAG_ASSOCIATION_TAG,
                PropertyPredicate.ComparisonOperator.IN, tags)));
        // Both entity and tag are selected, because intersect groups the rows by entity and needs
        // to know which tag each row carries.
        return Query.Builder
                .select(PROPERTY_TAG_ASSOCIATION_ENTITY, PROPERTY_TAG_ASSOCIATION_TAG)
                .from(MODEL_TAG_ASSOCIATION)
                .where(filter)
                .build();
    }

    /**
     * @return the entity ids which are associated with all of the supplied tags
     */
    private static Set<Object> intersect(final ResultSet resultSet, final Collection<Object> tags) {
        assert resultSet != null;
        assert tags != null;
        final Set<Object> results = new LinkedHashSet<>();

        // Maps each entity to the subset of requested tags it was found with, built from the
        // association rows.
        final Map<Object, Set<Object>> entityToTags = new HashMap<Object, Set<Object>>();

        final List<ResourceItem> items = resultSet.getItems();
        for (final ResourceItem item : items) {
            final Object entity = item.get(PROPERTY_TAG_ASSOCIATION_ENTITY);
            final Object tag = item.get(PROPERTY_TAG_ASSOCIATION_TAG);
            assert entity != null;
            assert tag != null;
            // The first row seen for an entity creates its tag set, and later rows for that entity
            // add to the same set.
            if (!entityToTags.containsKey(entity)) {
                final Set<Object> tagsSet = new LinkedHashSet<Object>();
                entityToTags.put(entity, tagsSet);
            }
            entityToTags.get(entity).add(tag);
        }

        // Entities are visited in HashMap order, so the order of the result does not follow the
        // order of the query rows.
        for (final Object entity : entityToTags.keySet()) {
            if (entityToTags.get(entity).containsAll(tags)) {
                // the entity has all of the tags we are looking for
                results.add(toKey(entity));
            }
        }
        return results;
    }

    /**
     * @return the entity ids that are associated with at least one tag.
     */
    private static Set<Object> union(final ResultSet resultSet) {
        assert resultSet != null;
        // Because an entity can appear once per matching tag, the set keeps each entity only once,
        // in first-seen order.
        final Set<Object> results = new LinkedHashSet<>();
        final List<ResourceItem> items = resultSet.getItems();
        for (final ResourceItem item : items) {
            final Object entity = item.get(PROPERTY_TAG_ASSOCIATION_ENTITY);
            assert entity != null;
            results.add(toKey(entity));
        }
        return results;
    }

    /**
     * A DynamicID is converted by convertDynamicID; every other entity value is returned unchanged
     * as its key.
     */
    private static Object toKey(final Object value) {
        assert value != null;
        if (value instanceof DynamicID) {
            return convertDynamicID((DynamicID) value);
        } else {
            return value;
        }
    }

    private static Object convertDynamicID(final DynamicID value) {
        assert value != null;

        // The id is split at its first colon. For type T and id "a:b", the result is new
        // ManagedObjectReference(T, "a", "b"), while an id with no colon is returned as the bare
        // id string rather than a reference.
        final int index = value.getId().indexOf(':');
        if (index == -1) {
            return value.getId();
        } else {
            return new ManagedObjectReference(value.getType(), value.getId().substring(0, index), value.getId()
                    .substring(index + 1));
        }
    }

}

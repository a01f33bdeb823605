package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract {@link QueryRouter} that builds a Query that will obtain its child objects
 * by forwarding the primary keys of the parent objects for a specific instance. Provides a
 * simple template method for generating the list of keys for a specific instance.
 */
public abstract class AbstractForeignKeyRouter implements QueryRouter {

    /**
     * Returns the query unchanged, a copy with rewritten criteria, or null when this instance
     * cannot hold any matching children and should not be queried.
     */
    @Override
    public final Query route(Query query, String resourceInstanceId) {

        final Filter queryFilter = query.getFilter();
        if (queryFilter == null) {
            // No filter -> route the query to all instances
            return query;
        }

        // Capacity matches the original criteria count because each predicate yields at most one
        // replacement.
        final List<PropertyPredicate> processedPredicates =
            new ArrayList<>(queryFilter.getCriteria().size());

        for (PropertyPredicate predicate : queryFilter.getCriteria()) {
            switch (predicate.getOperator()) {
            case EQUAL:
            case IN:

                List<Object> parentKeys =
                    tryExtractForeignKeysForInstanceId(predicate, resourceInstanceId);

                // Null and empty mean different things: null keeps the predicate as is, while
                // empty means no keys point at this instance.
                if (parentKeys == null) {
                    // Predicate cannot be pushed down, e.g. Foo.Bar never refers to
                    // Bars located at any other vCenter,
                    // leave the original predicate intact
                    processedPredicates.add(predicate);
                }
                else if (!parentKeys.isEmpty()) {
                    // Define new predicate
                    PropertyPredicate newPredicate =
                        toEqualityPredicate(predicate.getProperty(),
                                            predicate.getArrayOperator(),
                                            parentKeys);
                    // Replace in the query
                    processedPredicates.add(newPredicate);
                }
                else {
                    // No parent keys are present for the target resource
                    // instance -> children should not be queried from this instance

                    if (queryFilter.getOperator() == LogicalOperator.AND) {
                        // There are no Parent keys that can be associated with the specified
                        // instance, so the AND filter cannot match -> stop processing
                        return null;
                    }
                    // Otherwise this is one of the possibly multiple predicates from an OR
                    // filter: skip the current predicate but continue processing with the
                    // rest of the criteria
                }
                break;

            default:
                // Pass all other operators as is
                processedPredicates.add(predicate);
                break;
            }
        }

        // An AND filter with an empty key list has already returned null, so only an OR filter can
        // reach this point with every predicate dropped.
        if (processedPredicates.isEmpty() && queryFilter.getOperator() == LogicalOperator.OR) {
            // If all of the predicates from an OR filter were removed, then there's no
            // data to be queried from this resource instance
            return null;
        }

        return RouterUtils.replaceCriteria(query, processedPredicates);
    }

    /**
     * Extracts the foreign keys that refer to objects from a specific instance id. If the input
     * predicate is not pushable in this problem domain (e.g. Child.ChildOf refers to parents located at
     * a specific instance only and querying other instances could not return any Child entities),
     * or the input cannot be understood as a predicate in the local problem domain (i.e. Foo.Bar
     * cannot refer to anything local), then {@code null} must be returned.
     *
     * @param predicate       predicate that defines the foreign key relationship
     * @param resourceInstanceId
     *                        the value to be pushed down to a child Query as a filter criterion
     * @return A collection of foreign keys associated with the input instance,
     *         or {@code null} which indicates that the original predicate cannot be
     *         applied in this problem domain. An empty collection is returned when
     *         a predicate that should be applied to the input instance, but no
     *         cross-references exist from this instance to the entity that evaluates the
     *         predicate.
     */
    protected abstract List<Object> tryExtractForeignKeysForInstanceId(PropertyPredicate predicate,
                                                                    String resourceInstanceId);

    private static PropertyPredicate
        toEqualityPredicate(String property, PropertyPredicate.ArrayOperator arrayOperator,
                            List<Object> values)
    {
        // Callers pass only non-empty lists; an empty IN would match nothing and would change the
        // query's meaning.
        assert !values.isEmpty();

        PropertyPredicate.ComparisonOperator operator;
        Object comparableValue;

        // The original operator is not kept. For example, [k1] becomes EQUAL k1 and [k1, k2]
        // becomes IN [k1, k2], so an EQUAL predicate can turn into an IN.
        if (values.size() == 1) {
            operator = PropertyPredicate.ComparisonOperator.EQUAL;
            comparableValue = values.iterator().next();
        }
        else {
            operator = PropertyPredicate.ComparisonOperator.IN;
            comparableValue = values;
        }

        return new PropertyPredicate(property, arrayOperator, operator, comparableValue);
    }

}

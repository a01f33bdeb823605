/*
 * Turns filters on the synthetic VirtualMachine property "nameAndGuestIp" into a set of virtual
 * machine keys. Each predicate is first checked for an accepted property path, a LIKE operator,
 * the ANY array operator and a String value. Each predicate then runs its own query on the vCenter
 * data provider, matching machines whose name or guest IP address satisfies the same pattern. The
 * key collections from these queries are united for OR and intersected for any other operator.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.SetsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NameAndGuestIpFilteringProvider implements BackCompatFilteringProvider {

    private static final Logger _logger = LoggerFactory.getLogger(NameAndGuestIpFilteringProvider.class);

    private static final String VIRTUAL_MACHINE = "VirtualMachine";
    private static final String NAME_AND_GUEST_IP = "nameAndGuestIp";
    /**
     * Evaluates to "VirtualMachine/nameAndGuestIp", the only entry returned by getProperties.
     */
    private static final String VM_NAME_AND_GUEST_IP = VIRTUAL_MACHINE + "/" + NAME_AND_GUEST_IP;
    private static final String VM_NAME = VIRTUAL_MACHINE + "/" + "name";
    /**
     * Evaluates to "VirtualMachine/guest/ipAddress"; together with VM_NAME, these are the two real
     * properties that each predicate is rewritten into.
     */
    private static final String VM_GUEST_IP = VIRTUAL_MACHINE + "/" + "guest" + "/" + "ipAddress";

    /**
     * Arrays.asList gives a fixed-size list, so callers of getProperties cannot add or remove
     * entries.
     */
    private static final Collection<String> PROPERTY = Arrays.asList(VM_NAME_AND_GUEST_IP);

    @Override
    public Collection<String> getProperties() {
        return PROPERTY;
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
    public Set<Object> fetchKeys(Collection<PropertyPredicate> predicates, LogicalOperator logicalOperator, BackCompatProvidersContext dataProviders) {
        assert predicates != null;
        assert dataProviders != null;
        assert logicalOperator != null;

        // This check runs before validation, so a missing vCenter provider is reported with
        // IllegalStateException even when the predicates themselves are invalid.
        if (dataProviders.getVimDataProvider() == null) {
            throw new IllegalStateException(String.format("Unable to filter by '%s' property, because there is no vCenter Data Provider provided.",
                    NAME_AND_GUEST_IP));
        }

        // All predicates are checked before any query runs, so a single bad predicate throws
        // before any work is done.
        validatePredicates(predicates);

        final long startTime = System.currentTimeMillis();

        // Holds one key collection per predicate, in the order the predicates arrive.
        Collection<Collection<Object>> sets = new ArrayList<>(predicates.size());

        for (final PropertyPredicate predicate : predicates) {
            // Each predicate gets its own query, and its ignore-case flag is carried into both
            // rewritten predicates.
            final ResultSet resultSet = executeQuery(predicate, dataProviders, predicate.isIgnoreCase());

            sets.add(ResultSetUtil.getKeys(resultSet));
        }

        Set<Object> result = null;
        // Only OR gives a union; every other operator is treated as AND. For example, if "web%"
        // matches {a, b} and "10.%" matches {b, c}, OR returns {a, b, c} and AND returns {b}.
        if (LogicalOperator.OR.equals(logicalOperator)) {
            result = SetsUtil.union(sets);
        } else {
            result = SetsUtil.intersect(sets);
        }

        _logger.debug("Filter by '{}' back-compat executed in {} ms.", NAME_AND_GUEST_IP, System.currentTimeMillis()
                - startTime);

        return result;
    }

    /**
     * The checks run in a fixed order (property, operator, array operator, value type), and the
     * first predicate that fails one of them throws.
     */
    private static void validatePredicates(Collection<PropertyPredicate> predicates) {
        for (final PropertyPredicate predicate : predicates) {
            assert predicate != null;
            // This is a suffix test, so any property whose path ends in
            // "VirtualMachine/nameAndGuestIp" passes.
            if (!predicate.getProperty().endsWith(VM_NAME_AND_GUEST_IP)) {
                throw new UnsupportedOperationException(String.format("Invalid property '%s' for provider %s.",
                        predicate.getProperty(), NameAndGuestIpFilteringProvider.class.getName()));
            }
            if (!predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.LIKE)) {
                throw new UnsupportedOperationException(String.format("Cannot filter property %s with operator %s",
                        NAME_AND_GUEST_IP, predicate.getOperator()));
            }
            if (!PropertyPredicate.ArrayOperator.ANY.equals(predicate.getArrayOperator())) {
                throw new UnsupportedOperationException(String.format("Cannot filter property %s with array operator %s",
                        NAME_AND_GUEST_IP, predicate.getArrayOperator()));

            }
            // A null value fails instanceof and is rejected here with IllegalArgumentException.
            if (!(predicate.getComparableValue() instanceof String)) {
                throw new IllegalArgumentException(String.format("Property %s should be of type %s.", NAME_AND_GUEST_IP,
                        String.class.getName()));
            }
        }
    }

    private static ResultSet executeQuery(PropertyPredicate predicate,
            BackCompatProvidersContext dataProviders, boolean isIgnoreCase) {

        assert predicate.getProperty().equals(VM_NAME_AND_GUEST_IP);

        // Matches virtual machines whose name or guest IP address satisfies the predicate
        final Query query = Query.Builder
                .select("@modelKey")
                .from(VIRTUAL_MACHINE)
                .where(new Filter(Arrays.asList(
                        new PropertyPredicate(VM_NAME, predicate.getOperator(), predicate.getComparableValue(), isIgnoreCase),
                        new PropertyPredicate(VM_GUEST_IP, predicate.getOperator(), predicate.getComparableValue(), isIgnoreCase)),
                        LogicalOperator.OR))
                .build();

        final ResultSet resultSet = dataProviders.getVimDataProvider().executeQuery(query);

        return resultSet;
    }

    /**
     * Gets information about the provided back-compat property.
     *
     * @return the property information. Not null.
     * @see QuerySchema.PropertyInfo
     */
    @Override
    public QuerySchema.PropertyInfo getPropertyInfo() {
        // The property is declared filterable and of type STRING, which matches the String value
        // that validatePredicates requires.
        return QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING);
    }

}

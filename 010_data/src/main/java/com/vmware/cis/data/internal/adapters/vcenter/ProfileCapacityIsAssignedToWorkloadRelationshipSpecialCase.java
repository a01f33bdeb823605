/*
 * Wraps another DataProvider and fills in the isAssignedToWorkload property of
 * ProfileCapacityInfoForCluster by running two queries against that provider, instead of asking
 * the provider for the property. getSchema advertises the property as non-filterable, but only
 * when the wrapped schema has both the profile capacity model and WorkloadStoragePolicyQuotaModel.
 * executeQuery passes other queries straight through. For a query that selects the property on the
 * profile capacity model alone, it drops the property, makes sure profileId is selected and runs
 * that query. It then asks for the workload storage policy names that match the returned profile
 * ids, reduces those names to ids, and marks each row by whether its profileId is among them.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vise.data.uri.resolve.VapiUriSchemeUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the model relationship between ProfileCapacityInfoForCluster
 * and WorkloadStoragePolicyQuotaModel models. Allows querying for information
 * about whether a given ProfileCapacityInfoForCluster is assigned to a workload.
 */
final class ProfileCapacityIsAssignedToWorkloadRelationshipSpecialCase
        implements DataProvider {
    private final static Logger _logger =
            LoggerFactory
                    .getLogger(ProfileCapacityIsAssignedToWorkloadRelationshipSpecialCase.class);

    /**
     * The only model this class extends; queries touching any other model are passed through.
     */
    private static final String TYPE_PROFILE_CAPACITY =
                                                      "com.vmware.api.pbm.placement.ProfileCapacityInfoForCluster";
    /**
     * Model queried in the second step for the names that are matched against profile ids.
     */
    private static final String TYPE_WCP_WORKLOAD_SP =
                                                     "com.vmware.wcp.WorkloadStoragePolicyQuotaModel";

    private static final String PROP_IS_ASSIGNED_WORKLOAD =
                                                          "isAssignedToWorkload";
    private static final String PROP_NAME = "name";
    private static final String PROP_PROFILE_ID = "profileId";
    /**
     * Qualified forms of the property names as they appear in query property lists. skip and
     * modifyProperties compare against these exact strings, so a query that names the property any
     * other way is passed through unchanged.
     */
    private static final String PROP_PC_IS_ASSIGNED_WORKLOAD =
                                                             QualifiedProperty.forModelAndSimpleProperty(TYPE_PROFILE_CAPACITY,
                                                                                                         PROP_IS_ASSIGNED_WORKLOAD)
                                                                     .toString();
    private static final String PROP_PC_PROFILE_ID =
                                                   QualifiedProperty.forModelAndSimpleProperty(TYPE_PROFILE_CAPACITY,
                                                                                               PROP_PROFILE_ID)
                                                           .toString();
    private static final String PROP_WCP_WORKLOAD_SP_NAME =
                                                          QualifiedProperty.forModelAndSimpleProperty(TYPE_WCP_WORKLOAD_SP,
                                                                                                      PROP_NAME)
                                                                  .toString();
    /**
     * Receives the pass-through queries, the modified first query and the second lookup query.
     */
    private final DataProvider _provider;

    ProfileCapacityIsAssignedToWorkloadRelationshipSpecialCase(
                                                               DataProvider provider) {
        assert provider != null;

        _provider = provider;
    }

    @Override
    public ResultSet executeQuery(Query query) {
        assert query != null;

        if (skip(query)) {
            return _provider.executeQuery(query);
        }

        // Modify the query
        List<String> properties =
                modifyProperties(query.getProperties(),
                                 query.getProperties().contains(PROP_PC_PROFILE_ID));
        // Example: selecting [isAssignedToWorkload, name] becomes [name, profileId], and selecting
        // [profileId, isAssignedToWorkload] becomes [profileId], so profileId is never selected
        // twice.
        Query modifiedQuery =
                QueryCopy.copyAndSelect(query, properties).build();

        // Execute query
        ResultSet result = _provider.executeQuery(modifiedQuery);

        // Handle empty result
        if (isEmpty(result)) {
            // With no rows the second query is skipped, which keeps its non-empty assertion true.
            // The empty result still lists the caller's original properties, including
            // isAssignedToWorkload, and keeps the wrapped provider's total count.
            return ResultSet.Builder.properties(query.getProperties())
                    .totalCount(result.getTotalCount()).build();
        }

        // Execute second query and transform result
        Collection<Object> profileIds =
                ResultSetUtil.getPropertyValues(result, PROP_PC_PROFILE_ID);
        // The names returned here are converted by extractProfileIds before being compared with
        // each row's profileId.
        Collection<Object> wcpSPNames =
                getWorkloadsWithAssignedSps(_provider, profileIds);
        // Rows are rebuilt against the caller's original property list, so an added profileId
        // column is dropped again when the caller did not select it.
        return modifyResult(query.getProperties(), result,
                            extractProfileIds(wcpSPNames));
    }

    @Override
    public QuerySchema getSchema() {

        QuerySchema baseSchema = _provider.getSchema();
        // Both models must exist: without the workload model there is nothing to ask in the second
        // query, and without profile capacity there is no model to extend. In either case the
        // wrapped schema is returned unchanged.
        if (!baseSchema.getModels().containsKey(TYPE_WCP_WORKLOAD_SP) ||
            !baseSchema.getModels().containsKey(TYPE_PROFILE_CAPACITY)) {
            _logger.debug("Skip the registration of {} since {} is not"
                                  + " available in the schema.",
                          PROP_PC_IS_ASSIGNED_WORKLOAD, TYPE_WCP_WORKLOAD_SP);

            return baseSchema;
        }

        // Add the special case property
        return WcpDvsNameRelationshipSpecialCase.addProperty(baseSchema,
                                                             TYPE_PROFILE_CAPACITY,
                                                             PROP_IS_ASSIGNED_WORKLOAD,
                                                             QuerySchema.PropertyInfo.forNonFilterableProperty());
    }

    /**
     * Returns true (pass through) when the query spans more than one model, does not name the
     * profile capacity model, or does not select isAssignedToWorkload. Example: models [profile
     * capacity, another] are skipped even when the property is selected, and an empty model list
     * is skipped too.
     */
    private static boolean skip(Query query) {
        assert query != null;

        // Skip unless only the profile capacity model is queried for the
        // isAssignedToWorkload property
        Collection<String> resourceModels = query.getResourceModels();
        if (resourceModels.size() > 1 ||
            !resourceModels.contains(TYPE_PROFILE_CAPACITY)) {
            return true;
        }
        return !query.getProperties().contains(PROP_PC_IS_ASSIGNED_WORKLOAD);
    }

    private static boolean isEmpty(ResultSet result) {
        assert result != null;

        return result.getItems().size() == 0;
    }

    /**
     * Selects the name of each WorkloadStoragePolicyQuotaModel whose name is IN the given profile
     * ids. executeQuery calls this only after the first result has at least one item.
     */
    private static Collection<Object> getWorkloadsWithAssignedSps(
                                                                  DataProvider provider,
                                                                  Collection<Object> profileIds) {
        assert provider != null;
        assert profileIds != null;
        assert profileIds.size() > 0;

        Query query =
                Query.Builder.select(PROP_WCP_WORKLOAD_SP_NAME)
                        .from(TYPE_WCP_WORKLOAD_SP)
                        .where(PROP_WCP_WORKLOAD_SP_NAME,
                               PropertyPredicate.ComparisonOperator.IN, profileIds)
                        .build();

        ResultSet result = provider.executeQuery(query);
        return ResultSetUtil.getPropertyValues(result,
                                               PROP_WCP_WORKLOAD_SP_NAME);
    }

    /**
     * Removes every occurrence of isAssignedToWorkload, keeps the other properties in order, and
     * appends profileId unless isProfileId says the caller already selected it.
     */
    private static List<String> modifyProperties(List<String> properties,
                                                 boolean isProfileId) {
        assert properties != null;

        List<String> newProperties = new ArrayList<>(properties.size());
        for (String property : properties) {
            if (!PROP_PC_IS_ASSIGNED_WORKLOAD.equals(property)) {
                newProperties.add(property);
            }
        }

        if (!isProfileId) {
            newProperties.add(PROP_PC_PROFILE_ID);
        }


        return newProperties;
    }

    /**
     * Each row keeps its key from the modified result and gets one value per original property.
     * isAssignedToWorkload is computed from the row's profileId, which the modified query always
     * selects. Example: with ids {p1} from the second query, a row with profileId p1 gets true and
     * a row with p2 gets false.
     */
    private static ResultSet modifyResult(List<String> properties,
                                          ResultSet result,
                                          Collection<Object> wcpSpNames) {
        assert properties != null;
        assert result != null;
        assert wcpSpNames != null;

        // A set turns each row's lookup into a hash check instead of a scan of the name list.
        Set<Object> assignedToWorkload =
                new LinkedHashSet<Object>(wcpSpNames);
        ResultSet.Builder resultBuilder =
                ResultSet.Builder.properties(properties);
        for (ResourceItem item : result.getItems()) {
            List<Object> values = new ArrayList<>(properties.size());
            for (String property : properties) {
                if (PROP_PC_IS_ASSIGNED_WORKLOAD.equals(property)) {
                    Object key = item.get(PROP_PC_PROFILE_ID);
                    boolean isAssignedToWorkload =
                            assignedToWorkload.contains(key);
                    values.add(isAssignedToWorkload);
                } else {
                    Object value = item.get(property);
                    values.add(value);
                }
            }

          resultBuilder.item(item.getKey(), values);
        }

        // The total count is copied from the modified query's result rather than recounted from
        // the rebuilt rows.
        resultBuilder.totalCount(result.getTotalCount());
        return resultBuilder.build();
    }

    /**
     * Casts each name to URI and keeps what VapiUriSchemeUtil.getId returns for it. A value that
     * is not a URI makes the cast throw ClassCastException, and duplicate ids collapse into one
     * entry of the LinkedHashSet.
     */
    private static Collection<Object> extractProfileIds(
                                                        Collection<Object> keys) {
        Collection<Object> workloads = new LinkedHashSet<Object>();
        for (Object key : keys) {
            workloads.add(VapiUriSchemeUtil.getId((URI) key));
        }

        return workloads;
    }
}

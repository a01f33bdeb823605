package com.vmware.cis.data.internal.adapters.spbm;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.pbm.profile.CapabilityBasedProfile;
import com.vmware.vim.binding.pbm.profile.Profile;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.binding.pbm.profile.ResourceType;
import com.vmware.vim.binding.pbm.profile.ResourceTypeEnum;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provider for retrieving storage profiles from pbm service.
 */
final class StorageProfileDataProvider implements DataProvider {
   private final PbmClient _pbmClient;

   /**
    * Constructor intentionally package-private.
    *
    * @param pbmClient must not be null
    */
   StorageProfileDataProvider(PbmClient pbmClient) {
      assert pbmClient != null;
      _pbmClient = pbmClient;
   }


   @Override
   public ResultSet executeQuery(Query query) {
      validateQuery(query);

      // A new profile manager is created for every query, so no state is kept between queries.
      ProfileManager pm = _pbmClient.createProfileManager();
      List<Profile> profiles = getProfiles(query.getFilter(), pm);
      int totalCount = profiles.size();
      boolean withTotalCount = query.getWithTotalCount();
      List<String> properties = query.getProperties();

      ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);

      // Returns before building items, so an empty result still reports a total count of 0 when
      // one is requested.
      if (profiles.isEmpty()) {
         return resultBuilder.totalCount(withTotalCount
               ? Integer.valueOf(totalCount)
               : null)
            .build();
      }

      // Construct query response items.
      for (Profile profile : profiles) {
         // Values are listed in the same order as the requested properties, keyed by the profile's
         // unique id.
         resultBuilder.item(toUid(profile), getProperties(profile, query.getProperties()));
      }

      // Sort
      List<SortCriterion> sortCriteria = query.getSortCriteria();
      // Validation allows sorting only by @modelKey, so the comparator orders items by profile id.
      if (!sortCriteria.isEmpty()) {
         resultBuilder.sortItems(new DefaultItemComparator(properties, sortCriteria));
      }

      // With total count
      if (withTotalCount) {
         // The count is taken before limit and offset, so it covers every matching profile, not
         // just the returned page.
         resultBuilder.totalCount(totalCount);
      }

      // Apply limit and offset
      return ResultSetUtil.applyLimitAndOffset(resultBuilder.build(), query.getLimit(), query.getOffset());
   }

   @Override
   public QuerySchema getSchema() {
      Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<String, QuerySchema.PropertyInfo>();

      props.put("com.vmware.api.pbm.profile.StorageProfile/profileName",
            QuerySchema.PropertyInfo.forNonFilterableProperty());
      return QuerySchema.forProperties(props);
   }

   private void validateQuery(Query query) {
      assert query != null;
      assert query.getResourceModels().size() == 1;
      assert "com.vmware.api.pbm.profile.StorageProfile".equals(query.getResourceModels().iterator().next());

      // The filtration is possible only against '@modelKey' property.
      Filter filter = query.getFilter();
      if (filter != null) {
         for (PropertyPredicate propertyPredicate : filter.getCriteria()) {
            String property = propertyPredicate.getProperty();
            if (!"@modelKey".equals(property)) {
               throw new IllegalArgumentException("Cannot filter by property: " + property);
            }

            Object comparableValue = propertyPredicate.getComparableValue();
            if (!(comparableValue instanceof String) && !(comparableValue instanceof Collection)) {
               throw new IllegalArgumentException(String.format("Unsupported" + comparableValue +
                     " for @modelKey property"));
            }

            boolean isIgnoreCase = propertyPredicate.isIgnoreCase();
            if (isIgnoreCase) {
               throw new IllegalArgumentException("Cannot set ignoreCase flag to " +
                     isIgnoreCase + " for @modelKey property");
            }

            PropertyPredicate.ComparisonOperator operator = propertyPredicate.getOperator();
            if (!PropertyPredicate.ComparisonOperator.EQUAL.equals(operator) &&
                  !PropertyPredicate.ComparisonOperator.IN.equals(operator)) {
               throw new IllegalArgumentException("Cannot filter by operator: " + operator);
            }

            if (PropertyPredicate.ComparisonOperator.IN.equals(operator)
                  ? !(comparableValue instanceof Collection)
                  : !(comparableValue instanceof String)) {
               throw new IllegalArgumentException("Comparable value " + comparableValue +
                     " does not match operator " + operator + " for @modelKey property");
            }
         }
      }

      // The ordering is possible only on '@modelKey' property.
      List<SortCriterion> sortCriteria = query.getSortCriteria();
      if (!sortCriteria.isEmpty()) {
         for (SortCriterion sortCriterion: sortCriteria) {
            // supports ordering by '@modelKey' property only.
            String sortProperty = sortCriterion.getProperty();
            if (!"@modelKey".equals(sortProperty)) {
               throw new IllegalArgumentException("Cannot order by property: " + sortProperty);
            }
         }
      }
   }

   /**
    * Takes a filter which has already been validated and perform the appropriate call to PBM,
    * returning the result.
    */
   private static List<Profile> getProfiles(Filter filter, ProfileManager pm) {
      // With no filter, every storage requirement profile is returned.
      if (filter == null) {
         return getAllProfiles(pm);
      }

      // process
      List<PropertyPredicate> predicates = filter.getCriteria();
      LogicalOperator logicalOperator = filter.getOperator();
      // The first predicate supplies the starting keys. AND intersects the keys of each later
      // predicate and OR adds them. For example, {a,b} and {b,c} give {b} under AND and {a,b,c}
      // under OR. The set drops duplicate keys and does not keep their order.
      Set<String> values = new HashSet<String>(getKeys(predicates.get(0)));
      for (int index = 1; index < predicates.size(); index++) {
         switch (logicalOperator) {
         case AND:
            values.retainAll(getKeys(predicates.get(index)));
            break;
         case OR:
            values.addAll(getKeys(predicates.get(index)));
            break;
         // Any operator other than AND or OR is rejected here, but only when the filter has more
         // than one predicate.
         default:
            throw new IllegalArgumentException("Unsupported logical operator: " + logicalOperator);
         }
      }

      List<ProfileId> profileIds = new ArrayList<ProfileId>(values.size());
      for (String value : values) {
         profileIds.add(new ProfileId(value));
      }
      return getProfileContent(profileIds, pm);
   }

   /**
    * Relies on validateQuery having run, so the assertions only restate its rules. Every key must
    * be a String.
    */
   private static List<String> getKeys(PropertyPredicate predicate) {
      assert PropertyUtil.isModelKey(predicate.getProperty());
      assert !predicate.isIgnoreCase();
      PropertyPredicate.ComparisonOperator operator = predicate.getOperator();
      assert PropertyPredicate.ComparisonOperator.EQUAL.equals(operator) ||
            PropertyPredicate.ComparisonOperator.IN.equals(operator);
      Collection<?> comparableCollection = getComparableCollection(predicate);
      List<String> keys = new ArrayList<String>(comparableCollection.size());
      for (Object elem: comparableCollection) {
         assert elem instanceof String;
         keys.add((String)elem);
      }
      return keys;
   }

   /**
    * Returns the comparable values of a property predicate as a collection. <p/>
    *
    * For predicates having {@link PropertyPredicate.ComparisonOperator#IN} operator the comparable
    * value of the predicate is a collection itself so in this case it is cast to a Collection and
    * returned. For rest of the operators, the comparable value of a predicate is not a collection
    * so we return it wrapped as a singleton list.
    */
   private static Collection<Object> getComparableCollection(PropertyPredicate predicate) {
      assert predicate != null;
      // With IN, the comparable value is itself the collection of keys. With EQUAL, it is a single
      // key.
      if (PropertyPredicate.ComparisonOperator.IN.equals(predicate.getOperator())) {
         assert predicate.getComparableValue() instanceof Collection;
         @SuppressWarnings("unchecked")
         Collection<Object> comparableCollection = (Collection<Object>) predicate.getComparableValue();
         return comparableCollection;
      } else {
         return Collections.singletonList(predicate.getComparableValue());
      }
   }

   /**
    * Retrieves the key from a fully loaded PBM Profile instance.
    */
   private static String toUid(Profile profile) {
      assert profile != null;
      return profile.getProfileId().getUniqueId();
   }

   /**
    * Get a list of property values respectively for the {@code properties} list provided.
    */
   private static List<Object> getProperties(Profile profile, List<String> properties) {
      assert properties != null;
      List<Object> result = new ArrayList<Object>(properties.size());
      for (String property : properties) {
         result.add(getProperty(profile, property));
      }
      return result;
   }

   /**
    * Return a property value from a given Profile instance.
    */
   private static Object getProperty(Profile profile, String property) {
      assert profile != null;
      // Only @modelKey, @type and profileName are supported. Any other requested property fails
      // the whole query.
      switch (property) {
      case "@modelKey":
         return toUid(profile);

      case "@type":
         return "com.vmware.api.pbm.profile.StorageProfile";

      case "com.vmware.api.pbm.profile.StorageProfile/profileName":
         return profile.getName();

      default:
         throw new IllegalArgumentException("No such property: " + property + " for model " + "com.vmware.api.pbm.profile.StorageProfile");
      }
   }

   /**
    * Get a list of every registered {@link Profile}.
    *
    * @return List<Profile> - empty list, if no profiles are currently registered by the PBM
    * service.
    */
   private static List<Profile> getAllProfiles(ProfileManager pm) {
      assert pm != null;
      ResourceType resType = new ResourceType();
      // Only profiles of the STORAGE resource type in the REQUIREMENT category are listed.
      resType.setResourceType(ResourceTypeEnum.STORAGE.toString());

      ProfileId[] profileIds = null;
      try {
         profileIds = pm.queryProfile(resType, CapabilityBasedProfile.ProfileCategoryEnum.REQUIREMENT.toString());
      } catch (InvalidArgument e) {
         // The InvalidArgument fault is rethrown unchecked, carrying the fault itself as the cause.
         throw new RuntimeException("Exception while fetching storage profiles ids", e);
      }

      // Skips retrieveContent when there are no ids, whether the result is null or an empty array.
      if (profileIds == null || profileIds.length == 0) {
         return Collections.emptyList();
      }

      return getProfileContent(Arrays.asList(profileIds), pm);
   }

   /**
    * Fetch the full content of a {@link Profile} using its id.
    */
   private static List<Profile> getProfileContent(List<ProfileId> profileIds,
                                                  ProfileManager pm) {
      assert pm != null;
      assert profileIds != null;

      // This array is always replaced by the result of retrieveContent. The returned list is
      // fixed-size and backed by that result.
      Profile[] profiles = new Profile[profileIds.size()];
      try {
         profiles = pm.retrieveContent(profileIds.toArray(new ProfileId[profileIds.size()]));
      } catch (InvalidArgument e) {
         throw new RuntimeException("Exception while fetching storage profiles content", e);
      }

      return Arrays.asList(profiles);
   }
}

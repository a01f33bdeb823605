/*
 * Counts, for each requested host profile, how many hosts attached to it are in each requested
 * compliance state. fetchPropertyValues runs one host query filtered on the hp property.
 * getHostCountByStateMap then tallies the returned hosts into a table of state to profile to
 * count. The loop reads that table back once per property, in key order. getComplianceState turns
 * each property into its state name on both the building and reading side, so both use the same
 * map keys.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.profile.ComplianceResult;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Property provider for the properties:</p>
 * "HostProfile/compliantHostCount"</p>
 * "HostProfile/nonCompliantHostCount"</p>
 * "HostProfile/unknownCompliantHostCount"</p>
 */
public class HostCountByComplianceStatusPropertyProvider implements
      BackCompatPropertyProvider {
   private static final String HOST_PROFILE                      = "HostProfile";
   private static final String HOST_SYSTEM                       = "HostSystem";
   /**
    * The hp property of a host holds a profile reference; it is both selected and used as the
    * filter, so the incoming keys are compared against profile references.
    */
   private static final String HOST_SYSTEM_HP                    = HOST_SYSTEM
         + "/hp";
   private static final String HOST_SYSTEM_COMPLIANCE_CHECK_STATE =
      "HostSystem/complianceCheckState/state";
   private static final String HOST_PROFILE_COMPLIANT_HOST_COUNT =
      "HostProfile/compliantHostCount";
   private static final String HOST_PROFILE_NON_COMPLIANT_HOST_COUNT =
      "HostProfile/nonCompliantHostCount";
   private static final String HOST_PROFILE_UNKNOWN_COMPLIANT_HOST_COUNT =
      "HostProfile/unknownCompliantHostCount";

   private static final Collection<String>                                                                                            PROPERTIES                    =
                                                                                                                                                               Arrays
                                                                                                                                                                     .asList(
                                                                                                                                                                           HOST_PROFILE_COMPLIANT_HOST_COUNT,
                                                                                                                                                                           HOST_PROFILE_NON_COMPLIANT_HOST_COUNT,
                                                                                                                                                                           HOST_PROFILE_UNKNOWN_COMPLIANT_HOST_COUNT);

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
         Collection<Object> keys, DataProvider provider, Client vlsiClient) {

      assert PROPERTIES.containsAll(properties);

      // One query covers all keys at once, returning the profile reference and the compliance
      // state of every matching host.
      final ResultSet result =
         provider.executeQuery(Query.Builder.select(HOST_SYSTEM_HP,
                  HOST_SYSTEM_COMPLIANCE_CHECK_STATE).from(HOST_SYSTEM).where(
                  HOST_SYSTEM_HP, PropertyPredicate.ComparisonOperator.IN,
                  keys).build());

      final Map<String, Map<Object, Integer>> stateMap =
         getHostCountByStateMap(properties, result.getItems());

      final List<Collection<?>> propertyValues =
         new ArrayList<Collection<?>>(properties.size());

      for (final String prop : properties) {
         final String complianceState = getComplianceState(prop);
         // Never null here, because getHostCountByStateMap seeded an entry for the state of every
         // requested property.
         final Map<Object, Integer> hostCountMap = stateMap.get(complianceState);
         final List<Integer> hostCountList = new ArrayList<Integer>(keys.size());
         for (final Object key : keys) {
            Integer hostCount = hostCountMap.get(key);
            // A profile with no host in this state counts 0; e.g. keys [p1, p2] with two compliant
            // hosts on p1 give [2, 0] for the compliant count.
            if (hostCount == null) {
               hostCount = 0;
            }
            hostCountList.add(hostCount);
         }
         propertyValues.add(hostCountList);
      }
      return propertyValues;
   }

   /**
    * Returns the enum constant name, which must equal the string held by the state property for
    * counts to line up; any other property throws.
    */
   private static String getComplianceState(final String property) {
      switch (property) {
      case HOST_PROFILE_COMPLIANT_HOST_COUNT:
         return ComplianceResult.Status.compliant.name();
      case HOST_PROFILE_NON_COMPLIANT_HOST_COUNT:
         return ComplianceResult.Status.nonCompliant.name();
      case HOST_PROFILE_UNKNOWN_COMPLIANT_HOST_COUNT:
         return ComplianceResult.Status.unknown.name();
      default:
         throw new IllegalArgumentException("Unsupported property " + property);
      }
   }

   private static Map<String, Map<Object, Integer>> getHostCountByStateMap(
         final List<String> properties, final List<ResourceItem> items) {
      final Map<String, Map<Object, Integer>> stateMap =
         new HashMap<String, Map<Object, Integer>>();

      // Seeding only the requested states lets the item loop drop hosts in any other state through
      // a failed lookup.
      for (final String prop : properties) {
         final String complianceState = getComplianceState(prop);
         stateMap.put(complianceState, new HashMap<Object, Integer>());
      }

      for (final ResourceItem item : items) {
         final ManagedObjectReference profileRef =
            (ManagedObjectReference) item.get(HOST_SYSTEM_HP);
         final String complianceState =
            (String) item.get(HOST_SYSTEM_COMPLIANCE_CHECK_STATE);
         // Null for a state that was not requested or for a host with no state value, so such
         // hosts are not counted.
         final Map<Object, Integer> hostCountMap = stateMap.get(complianceState);
         if (hostCountMap == null) {
            continue;
         }
         // Tallies are keyed by the profile reference, so each host adds one to its profile's
         // count for its state.
         Integer hostCount = hostCountMap.get(profileRef);
         if (hostCount == null) {
            hostCount = 0;
         }
         ++hostCount;
         hostCountMap.put(profileRef, hostCount);
      }
      return stateMap;
   }
}

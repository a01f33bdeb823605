package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Utility class which contains some helper methods for constructing
 * {@link SearchPredicate} objects against repository locations of
 * asset entities.
 */
public class AssetSearchPredicateUtil {

   /**
    * Marker value: a scope id equal to this matches assets that have no AssetScopeId at all, not
    * assets whose scope id is the empty string.
    */
   public static final String EMPTY_SCOPE_ID = "";

   /**
    * Creates a predicate, which can be used to search all assets which match
    * a {@link LicenseState}.
    *
    * @param licenseState
    *           the license state to match the assets against
    * @return the predicate, matching the provided license state
    */
   public static SearchPredicate createSearchAssetsByLicenseStatePredicate(LicenseState licenseState) {
      // Any other state, including null, leaves this null, so the method returns null instead of a
      // predicate.
      SearchPredicate assetLicenseStateSearchPredciate = null;
      if (LicenseState.licensed.equals(licenseState)) {
         // ANY_VALUE with EQUALS means the attribute is present. Licensed therefore means a
         // license id is present and it is not "EvaluationLicenseId".
         SearchPredicate assetLicenseIdPresentPredciate = new SearchPredicate(
               "AssetLicenseId", SearchPredicate.Value.ANY_VALUE, SearchPredicate.Operator.EQUALS);
         SearchPredicate assetLicenseIdIsNotEvaluationLicense = new SearchPredicate(
               "AssetLicenseId", "EvaluationLicenseId", SearchPredicate.Operator.NOT_EQUALS);
         assetLicenseStateSearchPredciate = new SearchPredicate(assetLicenseIdPresentPredciate,
               assetLicenseIdIsNotEvaluationLicense, SearchPredicate.Operator.AND);
      } else if(LicenseState.evaluation.equals(licenseState)) {
         assetLicenseStateSearchPredciate = new SearchPredicate(
               "AssetLicenseId", "EvaluationLicenseId", SearchPredicate.Operator.EQUALS);
      } else if (LicenseState.unlicensed.equals(licenseState)) {
         // ANY_VALUE with NOT_EQUALS means the attribute is absent, so unlicensed assets are those
         // with no license id.
         assetLicenseStateSearchPredciate = new SearchPredicate(
               "AssetLicenseId", SearchPredicate.Value.ANY_VALUE, SearchPredicate.Operator.NOT_EQUALS);
      }
      return assetLicenseStateSearchPredciate;
   }

   /**
    * Creates {@link SearchPredicate} which checks if assets are in the specified scopes.
    *
    * @param scopeIds IDs of the scopes
    * @return Predicate which checks if assets are in the specified scopes.
    */
   public static SearchPredicate createSearchAssetsInScopesPredicate(Collection<String> scopeIds) {
      // Matches if any scope id matches: EQUALS terms joined by OR. A null or empty collection
      // gives null.
      SearchPredicate searchPredicate = createSearchAssetsInScopesPredicate(scopeIds, SearchPredicate.Operator.EQUALS, SearchPredicate.Operator.OR);
      return searchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks if assets are not in the specified scopes.
    *
    * @param scopeIds IDs of the scopes
    * @return Predicate which checks if assets are not in the specified scopes.
    */
   public static SearchPredicate createSearchAssetsNotInScopesPredicate(Collection<String> scopeIds) {
      // Matches only if no scope id matches: NOT_EQUALS terms joined by AND. A null or empty
      // collection gives null.
      SearchPredicate searchPredicate = createSearchAssetsInScopesPredicate(scopeIds, SearchPredicate.Operator.NOT_EQUALS, SearchPredicate.Operator.AND);
      return searchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for subscribed products assets in specified scopes.
    *
    * @param scopeIdToSubscriptionProductFamilyNames
    *           Subscription product family names per scope id.
    * @return Predicate which checks for subscribed assets in the specified scopes and product family names.
    */
   public static SearchPredicate createSearchSubscribedAssetsInSubscriptionScopesPredicate(
      Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) {
      // An empty map gives null rather than a predicate. A null map throws NullPointerException
      // here.
      if (scopeIdToSubscriptionProductFamilyNames.isEmpty()) {
         return null;
      }
      SearchPredicate assetSearchPredicate = null;
      // Builds one term per scope and joins the terms with OR, for example {s1:{A}, s2:{B,C}}
      // becomes (scope=s1 AND name=A) OR (scope=s2 AND (name=B OR name=C)). Term order follows the
      // map's key iteration.
      for (String scopeId : scopeIdToSubscriptionProductFamilyNames.keySet()) {
         SearchPredicate explicitlyLicensedAssetsInSubscriptionScopePredicate = createSearchSubscribedAssetsInSingleSubscriptionScopePredicate(scopeId, scopeIdToSubscriptionProductFamilyNames.get(scopeId));
         if (assetSearchPredicate != null) {
            assetSearchPredicate = new SearchPredicate(assetSearchPredicate, explicitlyLicensedAssetsInSubscriptionScopePredicate, SearchPredicate.Operator.OR);
         } else {
            assetSearchPredicate = explicitlyLicensedAssetsInSubscriptionScopePredicate;
         }
      }
      return assetSearchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for assets in the specified subscription scopes which do not match
    * the subscription product family names of their scope.
    *
    * @param scopeIdToSubscriptionProductFamilyNames
    *           Subscription product family names per scope id.
    * @return Predicate which checks for assets in the specified subscription scopes with other product family names.
    */
   public static SearchPredicate createSearchNonSubscribedAssetsInSubscriptionScopesPredicate(
      Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) {
      // An empty map gives null rather than a predicate.
      if (scopeIdToSubscriptionProductFamilyNames.isEmpty()) {
         return null;
      }
      SearchPredicate assetSearchPredicate = null;
      // Same shape as the subscribed search, with each scope's names negated. For example
      // {s1:{A,B}} becomes scope=s1 AND name!=A AND name!=B.
      for (String scopeId : scopeIdToSubscriptionProductFamilyNames.keySet()) {
         SearchPredicate explicitlyLicensedAssetsInSubscriptionScopePredicate = createSearchNonSubscribedAssetsInSingleSubscriptionScopePredicate(scopeId, scopeIdToSubscriptionProductFamilyNames.get(scopeId));
         if (assetSearchPredicate != null) {
            assetSearchPredicate = new SearchPredicate(assetSearchPredicate, explicitlyLicensedAssetsInSubscriptionScopePredicate, SearchPredicate.Operator.OR);
         } else {
            assetSearchPredicate = explicitlyLicensedAssetsInSubscriptionScopePredicate;
         }
      }
      return assetSearchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for explicitly licensed assets in single subscription scope.
    *
    * @param scopeId
    *           Subscription scope id.
    * @param subscriptionProductFamilyNames
    *           The product family names of the subscription.
    * @return Predicate which checks for explicitly licensed assets in the specified subscription scope.
    */
   private static SearchPredicate createSearchSubscribedAssetsInSingleSubscriptionScopePredicate(String scopeId,
         Collection<String> subscriptionProductFamilyNames) {
      // The single scope reuses the OR/EQUALS path, so an empty scope id here means "assets
      // without a scope id".
      SearchPredicate assetsScopeIdSearchPredicate = createSearchAssetsInScopesPredicate(Collections.singletonList(scopeId));
      SearchPredicate assetsByProductNamesPredicate = createSearchAssetsByProductNamesPredicate(
         subscriptionProductFamilyNames);
      SearchPredicate assetSearchPredicate = new SearchPredicate(
         assetsScopeIdSearchPredicate,
         assetsByProductNamesPredicate,
         SearchPredicate.Operator.AND);
      return assetSearchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for assets in a single subscription scope whose product family
    * names are not among the subscription's product family names.
    *
    * @param scopeId
    *           Subscription scope id.
    * @param subscriptionProductFamilyNames
    *           The product family names of the subscription.
    * @return Predicate which checks for non-subscribed assets in the specified subscription scope.
    */
   private static SearchPredicate createSearchNonSubscribedAssetsInSingleSubscriptionScopePredicate(String scopeId,
         Collection<String> subscriptionProductFamilyNames) {
      SearchPredicate assetsScopeIdSearchPredicate = createSearchAssetsInScopesPredicate(Collections.singletonList(
         scopeId));
      // The names are joined with AND over NOT_EQUALS, so the asset must match none of the
      // subscription's product family names.
      SearchPredicate assetsByProductNamesPredicate = createSearchAssetsNotInProductNamesPredicate(
         subscriptionProductFamilyNames);
      SearchPredicate assetSearchPredicate = new SearchPredicate(
         assetsScopeIdSearchPredicate,
         assetsByProductNamesPredicate,
         SearchPredicate.Operator.AND);
      return assetSearchPredicate;
   }

   /**
    * Folds left, so for s1, s2, s3 the result is ((s1 op s2) op s3). A null or empty collection
    * returns null before any term is built.
    */
   private static SearchPredicate createSearchAssetsInScopesPredicate(Collection<String> scopeIds,
         SearchPredicate.Operator scopeIdEqualityOperator, SearchPredicate.Operator scopeIdEqaulityPredicateConjoinOperator) {
    if (Util.isNullOrEmpty(scopeIds)) {
       return null;
    }
    SearchPredicate searchPredicate = null;
    for (String scopeId : scopeIds) {
       SearchPredicate assetScopeIdPredicate = createSearchAssetBySingleScopeIdPredicate(scopeId, scopeIdEqualityOperator);
       if (searchPredicate != null) {
          searchPredicate = new SearchPredicate(searchPredicate, assetScopeIdPredicate, scopeIdEqaulityPredicateConjoinOperator);
       } else {
          searchPredicate = assetScopeIdPredicate;
       }
    }
    return searchPredicate;
   }

   private static SearchPredicate createSearchAssetBySingleScopeIdPredicate(String scopeId,
         SearchPredicate.Operator equalityOperator) {
      // A null scope id produces no term.
      if (scopeId == null) {
         return null;
      }
      SearchPredicate scopeIdSearchPredicate = null;
      // The empty scope id matches assets which have no scope id at all
      if (EMPTY_SCOPE_ID.equals(scopeId)) {
         scopeIdSearchPredicate = new SearchPredicate("AssetScopeId", SearchPredicate.Value.ANY_VALUE, SearchPredicate.Operator.NOT_EQUALS);
      } else {
         scopeIdSearchPredicate = new SearchPredicate("AssetScopeId", scopeId, equalityOperator);
      }
      return scopeIdSearchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for assets with specified product family names.
    *
    * @param productFamilyNames Collection of product family names.
    * @return Predicate which checks for assets with specified product family names.
    */
   public static SearchPredicate createSearchAssetsByProductNamesPredicate(Collection<String> productFamilyNames){
      // An empty collection returns null, and a single name returns a bare EQUALS predicate. A
      // null collection throws NullPointerException.
      SearchPredicate searchAssetsByProductFamilyNamesPredicate = null;
      for (String productFamilyName : productFamilyNames) {
         SearchPredicate searchAssetsBySingleProductFamilyNamePredicate = new SearchPredicate("AssetProductName",
               productFamilyName,
               SearchPredicate.Operator.EQUALS);
         if (searchAssetsByProductFamilyNamesPredicate != null) {
            searchAssetsByProductFamilyNamesPredicate =
                  new SearchPredicate(searchAssetsByProductFamilyNamesPredicate,
                        searchAssetsBySingleProductFamilyNamePredicate,
                        SearchPredicate.Operator.OR);
         } else {
            searchAssetsByProductFamilyNamesPredicate = searchAssetsBySingleProductFamilyNamePredicate;
         }
      }
      return searchAssetsByProductFamilyNamesPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for assets that are not associated with the provided product names.
    *
    * @param productNames Collection of product names.
    * @return Predicate which checks for assets that are not associated with the provided product names.
    */
   private static SearchPredicate createSearchAssetsNotInProductNamesPredicate(Collection<String> productNames) {
      // Example: {A, B} becomes name!=A AND name!=B. An empty collection returns null.
      SearchPredicate searchPredicate = null;
      for (String productName : productNames) {
         SearchPredicate assetsNotWithProductNamePredicate = new SearchPredicate("AssetProductName",
               productName,
               SearchPredicate.Operator.NOT_EQUALS);
         if (searchPredicate != null) {
            searchPredicate = new SearchPredicate(searchPredicate,
                  assetsNotWithProductNamePredicate,
                  SearchPredicate.Operator.AND);
         } else {
            searchPredicate = assetsNotWithProductNamePredicate;
         }
      }
      return searchPredicate;
   }

   /**
    * Creates {@link SearchPredicate} which checks for assets which are associated with a license with specified
    * license id.
    *
    * @param licenseId License ID to match asset license IDs.
    * @return Predicate which checks for assets associated with the given license id.
    */
   public static SearchPredicate createSearchAssetsByLicenseIdPredicate(String licenseId) {
      // A null id produces no predicate rather than one matching assets without a license.
      if (licenseId == null) {
         return null;
      }
      SearchPredicate assetsForLicenseId =
            new SearchPredicate("AssetLicenseId", licenseId, SearchPredicate.Operator.EQUALS);
      return assetsForLicenseId;
   }

}

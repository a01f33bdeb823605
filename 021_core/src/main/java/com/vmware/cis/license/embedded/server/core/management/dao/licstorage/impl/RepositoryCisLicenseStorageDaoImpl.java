/*
 * Persists licenses, license descriptions, assets and one sync-info record in a generic
 * Repository, turning each entity into a flat set of string attributes on write and rebuilding it
 * from those attributes on read. Every stored object gets a Name made from a class string plus its
 * id and an ObjectClass attribute holding the same class string, and searches filter on that
 * class. Public methods validate their input, build a Name and Attributes, call add, modify,
 * addOrModify, delete or a search, and convert any RepositoryException into a
 * CisLicenseStorageDaoException with a reason type. Asset queries combine SearchPredicates, adding
 * a scope clause with AND whenever the search parameters carry a scope id. The injected repository
 * is the only state, so the add, update, remove and get methods need no particular call order.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryListener;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate.Operator;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate.Property;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException.ReasonType;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareEntitlementAccountFoldersEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareLicenseDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncContextEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepositoryCisLicenseStorageDaoImpl implements
        CisLicenseStorageDao {

   /**
    * Used only by addLicenseDescriptions, to report how many descriptions were actually new.
    */
   private static final Log _log = LogFactory.getLog(RepositoryCisLicenseStorageDaoImpl.class);

   /**
    * The backing store behind every read, write and delete; names for it come from buildName with
    * a class string and an entity id.
    */
   private final Repository _repository;

   /**
    * Stores the repository as given; nothing here checks it for null, so a null repository fails
    * on first use.
    */
   public RepositoryCisLicenseStorageDaoImpl(Repository repository) {
      _repository = repository;
   }

   @Override
   public void setListeners(List<StorageEventListener> listeners) {
      // The whole listener list goes into one RepositoryListener adapter, so the repository
      // receives a single-element list however many storage listeners were passed.
      RepositoryListener repositoryListener = new CisLicenseStorageDaoRepositoryListenerImpl(listeners);
      _repository.registerListeners(Arrays.asList(repositoryListener));
   }

   @Override
   public List<String> addLicenses(List<LicenseEntity> licenses) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenses)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid licenses provided");
      }

      List<String> licenseIds = new ArrayList<>();
      for (LicenseEntity license : licenses) {
         addLicense(license);
         licenseIds.add(license.getId());
      }

      return licenseIds;
   }

   @Override
   public List<LicenseEntity> getLicenses(List<String> licenseIds) throws CisLicenseStorageDaoException {
      Collection<SearchResult> licenseSearchResults;
      try {
         licenseSearchResults = searchLicenses(licenseIds);
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }

      return buildLicensesFromSearchResults(licenseSearchResults);
   }

   @Override
   public List<LicenseEntity> getLicenseEntitiesByType(String licensesType) throws CisLicenseStorageDaoException {
      Collection<SearchResult> licenseSearchResults;
      try {
         licenseSearchResults = searchLicensesByType(licensesType);
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }

      return buildLicensesFromSearchResults(licenseSearchResults);
   }

   @Override
   public Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) throws CisLicenseStorageDaoException {
      // An empty map returns null rather than an empty map, and a null map throws
      // NullPointerException here. Only the cost unit list and product name are requested, because
      // only those two feed the grouping helper.
      if (scopeIdToSubscriptionProductFamilyNames.isEmpty()) {
         return null;
      }

      SearchPredicate assetSearchPredicate = AssetSearchPredicateUtil
            .createSearchSubscribedAssetsInSubscriptionScopesPredicate(scopeIdToSubscriptionProductFamilyNames);
      Collection<SearchResult> searchResults = searchAssetsAttributes(assetSearchPredicate,
            AssetsSearchParameters.EMPTY, new String[] { "AssetCostUnitUsageList",
                  "AssetProductName" });
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToScostUnitUsageEntities = 
            buildProductFamilyNameToCostUnitUsageEntitiesFromSearchResults(searchResults);
      return productFamilyNameToScostUnitUsageEntities;
   }

   @Override
   public Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(String licenseId)
         throws CisLicenseStorageDaoException {
      // Unlike the scope-based overload, the license id is not checked for emptiness before it is
      // passed to the predicate builder.
      SearchPredicate basePredicate = AssetSearchPredicateUtil.createSearchAssetsByLicenseIdPredicate(licenseId);
      Collection<SearchResult> searchResults = searchAssetsAttributes(basePredicate, AssetsSearchParameters.EMPTY,
            new String[] { "AssetCostUnitUsageList",
                  "AssetProductName" });

      return buildProductFamilyNameToCostUnitUsageEntitiesFromSearchResults(searchResults);
   }

   @Override
   public List<SerialKeyLicenseEntity> getLicensesBySerialKeys(String[] serialKeys)
         throws CisLicenseStorageDaoException {
      Collection<SearchResult> licenseSearchResults;
      try {
         licenseSearchResults = searchLicensesBySerialKeys(serialKeys);
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
      List<SerialKeyLicenseEntity> licenses = new ArrayList<>();
      for (SearchResult licenseSearchResult : licenseSearchResults) {
         LicenseEntity license = buildLicenseFromAttributes(licenseSearchResult.getAttributes());
         // Assertions run only when the JVM enables them; otherwise a wrong type would show up as
         // a ClassCastException on the cast below.
         assert (license instanceof SerialKeyLicenseEntity);
         SerialKeyLicenseEntity skLicenseEntity = (SerialKeyLicenseEntity) license;
         licenses.add(skLicenseEntity);
      }

      return licenses;
   }

   @Override
   public void updateLicenses(List<LicenseEntity> licenses) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenses)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid licenses provided");
      }

      for (LicenseEntity license : licenses) {
         updateLicense(license);
      }
   }

   @Override
   public void removeLicenses(List<String> licenseIds) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenseIds)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid licenses' ids provided");
      }

      Map<Name, String> licenseNameToId = buildLicenseRepoNames(licenseIds);

      try {
         _repository.delete(licenseNameToId.keySet().toArray(new Name[0]), false);
      } catch (NameNotFoundRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, e, licenseNameToId.get(e.getName()));
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   @Override
   public String addAsset(AssetEntity asset) throws CisLicenseStorageDaoException {
      addAssetEntity(asset);
      return asset.getId();
   }

   @Override
   public List<AssetEntity> getAssets(List<String> assetIds) throws CisLicenseStorageDaoException {
      List<AssetEntity> resultAssetEntities = new LinkedList<>();
      if (Util.isNullOrEmpty(assetIds)) {
         resultAssetEntities = searchAssets(null, AssetsSearchParameters.EMPTY);
      } else {
         Collection<SearchResult> searchResults;
         try {
            searchResults = searchAssetsByIds(assetIds);
         } catch (RepositoryException e) {
            throw new CisLicenseStorageDaoException(e);
         }
         resultAssetEntities = buildAssetsFromSearchResults(searchResults);
      }

      return resultAssetEntities;
   }

   @Override
   public List<AssetEntity> getAssets(SearchPredicate searchPredicate,
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      return searchAssets(searchPredicate, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByLicenseId(String licenseId,
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenseId)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license id provided");
      }
      SearchPredicate licenseIdsearchPredeciate = createSearchPredicateForAttributeNameAndValue(
            "AssetLicenseId", licenseId);

      // searchAssetsAttributes copies only offset and maximum results from the parameters, so the
      // scope id has to be folded into the predicate here to take effect.
      if (assetsSearchParameters.getScopeId() != null) {
         licenseIdsearchPredeciate = new SearchPredicate(licenseIdsearchPredeciate, AssetSearchPredicateUtil
               .createSearchAssetsInScopesPredicate(Collections.singletonList(assetsSearchParameters.getScopeId())),
               Operator.AND);
      }

      return searchAssets(licenseIdsearchPredeciate, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByScopeId(AssetsSearchParameters assetsSearchParameters) 
         throws CisLicenseStorageDaoException {
      SearchPredicate scopeIdSearchPredicate = AssetSearchPredicateUtil
            .createSearchAssetsInScopesPredicate(Collections.singletonList(assetsSearchParameters.getScopeId()));
      return searchAssets(scopeIdSearchPredicate, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByProductFamilyName(String productFamilyName, 
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(productFamilyName)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid product family name provided");
      }
      
      SearchPredicate productFamilyNameSearchPredeciate = createSearchPredicateForAttributeNameAndValue(
            "AssetProductName", productFamilyName);

      if (assetsSearchParameters.getScopeId() != null) {
         productFamilyNameSearchPredeciate = new SearchPredicate(productFamilyNameSearchPredeciate, 
               AssetSearchPredicateUtil.createSearchAssetsInScopesPredicate(
               Collections.singletonList(assetsSearchParameters.getScopeId())), SearchPredicate.Operator.AND);
      }
      return searchAssets(productFamilyNameSearchPredeciate, assetsSearchParameters);
      
   }   
   
   @Override
   public Map<String, Set<String>> getProductFamilyNameToFeaturesInUse(Set<String> productFamilyNames, String scopeId)
         throws CisLicenseStorageDaoException {
      SearchPredicate searchAssetsByProductFamilyNamesPredicate = 
            AssetSearchPredicateUtil.createSearchAssetsByProductNamesPredicate(productFamilyNames);
      SearchPredicate searchPredicate;
      if (scopeId != null) {
         SearchPredicate scopeIdPredicate = AssetSearchPredicateUtil
               .createSearchAssetsInScopesPredicate(Collections.singletonList(scopeId));
         searchPredicate = new SearchPredicate(scopeIdPredicate, searchAssetsByProductFamilyNamesPredicate,
               Operator.AND);
      } else {
         searchPredicate = searchAssetsByProductFamilyNamesPredicate;
      }      
      Collection<SearchResult> productNameAndFeaturesInUseSearchResults = 
            searchAssetsAttributes(searchPredicate, AssetsSearchParameters.EMPTY,
                  new String[] { "AssetProductName",
                  "AssetFeaturesInUseList" });
      Map<String, Set<String>> result = buildProductFamilyNameToFeaturesInUse(productNameAndFeaturesInUseSearchResults);
      return result;
   }
   
   @Override
   public List<AssetEntity> getAssetsByLicenseState(LicenseState licenseState, 
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      if (licenseState == null) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid license state provided: " + licenseState);     
      }
      SearchPredicate licenseStateSearchPredicate = AssetSearchPredicateUtil
            .createSearchAssetsByLicenseStatePredicate(licenseState);

      if (assetsSearchParameters.getScopeId() != null) {
         licenseStateSearchPredicate = new SearchPredicate(licenseStateSearchPredicate, 
               AssetSearchPredicateUtil.createSearchAssetsInScopesPredicate(
               Collections.singletonList(assetsSearchParameters.getScopeId())),Operator.AND);
      }
      
      return searchAssets(licenseStateSearchPredicate, assetsSearchParameters);
   }

   @Override
   public List<String> getAssetsIdsForProductFamilyNames(Collection<String> productFamilyNames,
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      return getAttributesOfAssetsByProductFamilies("AssetId", productFamilyNames, 
            assetsSearchParameters);
   }

   @Override
   public Set<String> getLicenseIdsOfAssetsForProductFamilyNames(Collection<String> productFamilyNames,
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      List<String> licenseIdsList = getAttributesOfAssetsByProductFamilies("AssetLicenseId", 
            productFamilyNames, assetsSearchParameters);
      Set<String> licenseIds = new HashSet<String>(); 
      if (! Util.isNullOrEmpty(licenseIdsList)) {
         licenseIds.addAll(licenseIdsList);
      }
      return licenseIds;
   }

   @Override
   public Map<String, Set<String>> getAssetProductFamilyNameToScopeIdsByLicenseId(String licenseId)
         throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenseId)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license id provided");
      }
      
      SearchPredicate searchAssetsByLicenseIdPredicate = AssetSearchPredicateUtil
            .createSearchAssetsByLicenseIdPredicate(licenseId);
      
      Collection<SearchResult> searchResults = searchAssetsAttributes(searchAssetsByLicenseIdPredicate, 
            AssetsSearchParameters.EMPTY, new String[] { "AssetScopeId", 
                  "AssetProductName" });
      
      return buildAssetProductFamilyNameToScopeIdsFromSearchResults(searchResults);
   }

   @Override
   public Set<String> getAssetsScopeIds() throws CisLicenseStorageDaoException {
      // get all asset entities 
      Collection<SearchResult> searchResults = searchAssetsAttributes(null, AssetsSearchParameters.EMPTY,
            new String[] { "AssetScopeId" });
      // for each entity get scope ID
      Set<String> scopeIds = new HashSet<>();
      for (SearchResult searchResult : searchResults) {
         String scopeId = RepositoryDaoUtil.getAttributeValueOrNull(searchResult.getAttributes(),
               "AssetScopeId");
         if (!Util.isNullOrEmpty(scopeId)) {
            scopeIds.add(scopeId);
         }
      }
      return scopeIds;
   }
   
   @Override
   public Set<String> getAssetsProductFamilyNames() throws CisLicenseStorageDaoException {
      // get all asset entities 
      Collection<SearchResult> searchResults = searchAssetsAttributes(null, AssetsSearchParameters.EMPTY,
            new String[] { "AssetProductName" });
      // for each entity get product family name
      Set<String> productFamilyNames = new HashSet<>();
      for (SearchResult searchResult : searchResults) {
         String productFamilyName = RepositoryDaoUtil.getAttributeValueOrNull(searchResult.getAttributes(),
               "AssetProductName");
         if (!Util.isNullOrEmpty(productFamilyName)) {
            productFamilyNames.add(productFamilyName);
         }
      }
      return productFamilyNames;
   }
   
   @Override
   public List<AssetEntity> updateAssets(List<AssetEntity> assets) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(assets)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid assets provided");
      }

      List<AssetEntity> updatedAssetEntities = new ArrayList<>();
      for (AssetEntity asset : assets) {
         AssetEntity updatedAssetEntity = updateAssetEntity(asset);
         updatedAssetEntities.add(updatedAssetEntity);
      }

      return updatedAssetEntities;
   }

   @Override
   public void removeAssets(List<String> assetIds) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(assetIds)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid assets' Ids provided");
      }

      Map<Name, String> assetNameToId = buildAssetsRepoNames(assetIds);
      try {
         _repository.delete(assetNameToId.keySet().toArray(new Name[0]), false);
      } catch (NameNotFoundRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, e, assetNameToId.get(e.getName()));
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   @Override
   public List<String> removeAssetsByScopeIds(Set<String> scopeIds) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(scopeIds)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid scope ids provided");
      }
      // get assets entities
      List<String> removedAssetsIds = new ArrayList<String>();
      for (String scopeId : scopeIds) {
         Collection<SearchResult> searchResults = searchAssetsByScopeId(scopeId);
         List<Name> namesToDelete = new ArrayList<>();
         for (SearchResult searchResult : searchResults) {
            namesToDelete.add(searchResult.getName());
            removedAssetsIds.add(getAssetIdFromSearchResultAttributes(searchResult.getAttributes()));
         }

         try {
            _repository.delete(namesToDelete.toArray(new Name[namesToDelete.size()]), true);
         } catch (RepositoryException e) {
            throw new CisLicenseStorageDaoException(e);
         }
      }
      
      return removedAssetsIds;
   }

   @Override
   public void addLicenseDescriptions(List<LicenseDescriptionEntity> licenseDescriptions, boolean overwrite)
         throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(licenseDescriptions)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license descriptions provided");
      }
      List<LicenseDescriptionEntity> descriptionsToAdd = licenseDescriptions;
      if (overwrite) {
         if (_log.isInfoEnabled()) {
            // The info check avoids building the message when info logging is off.
            _log.info("Trying to optimize DLF upload and skip it if DLFs are already present");
         }
         try {
            // One search by all candidate Names decides which are new. The result comes from a
            // HashMap, so the write order of new descriptions does not follow input order.
            List<LicenseDescriptionEntity> newDescriptions = getNonExistingDescriptions(licenseDescriptions);
            descriptionsToAdd = newDescriptions;
         } catch (RepositoryException e) {
            throw new CisLicenseStorageDaoException(e);
         }
         if (_log.isInfoEnabled()) {
            _log.info(String.format("%s of %s new DLFs to add", descriptionsToAdd.size(), licenseDescriptions.size()));
         }
         // Even when nothing is new, still write the first description once
         if (descriptionsToAdd.size() == 0 && licenseDescriptions.size() > 0) {
            descriptionsToAdd = Arrays.asList(licenseDescriptions.get(0));
         }
      }
      for (LicenseDescriptionEntity licenseDescription : descriptionsToAdd) {
         addLicenseDescription(licenseDescription, overwrite);
      }
   }

   @Override
   public List<LicenseDescriptionEntity> getLicenseDescriptions() throws CisLicenseStorageDaoException {
      Collection<SearchResult> licenseDescSearchResults;
      try {
         licenseDescSearchResults = RepositoryDaoUtil.searchByObjectClass(_repository,
               "LicenseDescriptionEntity");
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }

      return buildLicenseDescriptionsFromSearchResults(licenseDescSearchResults);
   }

   @Override
   public void removeLicenseDescriptions(List<String> descriptionIds) throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(descriptionIds)) {
         // remove all descriptions
         List<LicenseDescriptionEntity> descriptions = getLicenseDescriptions();
         descriptionIds = new ArrayList<>();
         for (LicenseDescriptionEntity entity : descriptions) {
            descriptionIds.add(entity.getId());
         }
      }

      // The Name-to-id map lets a missing Name in NameNotFoundRepositoryException be reported as
      // the caller's description id.
      Map<Name, String> descriptionNameToId = buildLicenseDescriptionRepoNames(descriptionIds);

      try {
         _repository.delete(descriptionNameToId.keySet().toArray(new Name[descriptionNameToId.size()]), false);
      } catch (NameNotFoundRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, e, descriptionNameToId.get(e.getName()));
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   @Override
   public void addOrUpdateMyVMwareSyncInfoEntity(MyVMwareSyncInfoEntity myVMwareSyncInfoEntity )
         throws CisLicenseStorageDaoException {
      validateMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity);
      // MyVMwareSyncInfo is stored as key "MyVMwareSyncInfoId" and value it's encoded string.
      Name name = buildMyVMwareSyncInfoRepoName();
      Attributes attributes = buildMyVMwareSyncInfoRepoAttributes(myVMwareSyncInfoEntity);
      try {
         _repository.addOrModify(name, attributes);
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   @Override
   public MyVMwareSyncInfoEntity getMyVMwareSyncInfoEntity() throws CisLicenseStorageDaoException {
      Name name = buildMyVMwareSyncInfoRepoName();
      Collection<SearchResult> myVMwareSyncInfoSearchResults;
      try {
         myVMwareSyncInfoSearchResults = RepositoryDaoUtil.searchByNames(
               _repository, new Name[] { name });
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }

      if (Util.isNullOrEmpty(myVMwareSyncInfoSearchResults)) {
         return null;
      }

      return buildMyVMwareSyncInfoEntityFromSearchResult(myVMwareSyncInfoSearchResults.iterator().next());
   }

   /**
    * Keeps search-result order; an unknown LicenseType adds a null entry, since nulls are not
    * filtered here.
    */
   private List<LicenseEntity> buildLicensesFromSearchResults(Collection<SearchResult> licenseSearchResults) {
      List<LicenseEntity> licenseEntities = new ArrayList<>();
      for (SearchResult licenseSearchResult : licenseSearchResults) {
         LicenseEntity license = buildLicenseFromAttributes(licenseSearchResult.getAttributes());
         licenseEntities.add(license);
      }
      return licenseEntities;
   }

   /**
    * Validation runs before the Name and Attributes are built, so invalid input never reaches the
    * repository. A duplicate Name becomes ALREADY_EXISTS carrying the license id.
    */
   private void addLicense(LicenseEntity license) throws CisLicenseStorageDaoException {
      validateLicense(license, /* isAdd */ true);

      Name name = buildLicenseRepoName(license.getId());
      Attributes attributes = buildLicenseRepoAttributes(license, /* isAdd */ true);

      try {
         _repository.add(name, attributes);
      } catch (NameAlreadyExistsRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.ALREADY_EXISTS,
               "License id: " + license.getId() + " already exists", e, license.getId());
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * Uses modify with a partial attribute set; a Name that is not stored becomes NOT_FOUND
    * carrying the license id.
    */
   private void updateLicense(LicenseEntity license) throws CisLicenseStorageDaoException {
      validateLicense(license, /* isAdd */ false);

      Name name = buildLicenseRepoName(license.getId());
      Attributes attributes = buildLicenseRepoAttributes(license, /* isAdd */ false);

      try {
         _repository.modify(name, attributes);
      } catch (NameNotFoundRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, e, license.getId());
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * Both isInstance checks are false for null, so a null license fails on the type check with
    * OTHER instead of a NullPointerException. The id is required for add and update, while name
    * and serial keys are required only when adding.
    */
   private void validateLicense(LicenseEntity license, boolean isAdd) throws CisLicenseStorageDaoException {
      if (!(SerialKeyLicenseEntity.class.isInstance(license)) && !(SubscriptionLicenseEntity.class.isInstance(license))) {
         throw new CisLicenseStorageDaoException(ReasonType.OTHER, "Invalid license type");
      }

      if (Util.isNullOrEmpty(license.getId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license id");
      }

      if (isAdd && Util.isNullOrEmpty(license.getName())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license name");
      }

      if (license instanceof SerialKeyLicenseEntity) {
         SerialKeyLicenseEntity skLicenEntity = (SerialKeyLicenseEntity) license;
         String[] serialKeys = skLicenEntity.getSerialKeys();
         if (isAdd && Util.isNullOrEmpty(serialKeys)) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid serial keys array");
         }
         MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities = skLicenEntity.getLicenseDetailsEntities();
         // When both arrays are present their lengths must match, one details entry per serial
         // key: two keys with three details entries are rejected. A null keys array, allowed on
         // update, skips this check.
         if (!Util.isNullOrEmpty(myVMwareLicenseDetailsEntities) && (serialKeys != null)) {
            if (serialKeys.length != myVMwareLicenseDetailsEntities.length) {
               throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license details array");
            }
         }
      } else if (license instanceof SubscriptionLicenseEntity) {
         SubscriptionLicenseEntity subscriptionLicenEntity = (SubscriptionLicenseEntity) license;
         SubscriptionDetailsEntity subscriptionDetails = subscriptionLicenEntity.getProductDetails();
         // On add, product details are mandatory. On either add or update, details that are
         // present must carry restriction data, because buildLicenseRepoAttributes always writes
         // that value into the properties.
         if (isAdd && (subscriptionDetails == null)) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Missing product details.");
         }
         if (subscriptionDetails != null) {
            String restrictionData = subscriptionDetails.getEncodedProductRestrictionsData();
            if (restrictionData == null) {
               throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Missing restriction data.");
            }
         }
      }
   }

   /**
    * A LinkedHashMap keeps delete order equal to input order and lets callers look up the original
    * id by Name.
    */
   private Map<Name, String> buildLicenseRepoNames(List<String> licenseIds) {
      Map<Name, String> licenseNamesToIds = new LinkedHashMap<>();
      for (String licenseId : licenseIds) {
         licenseNamesToIds.put(buildLicenseRepoName(licenseId), licenseId);
      }
      return licenseNamesToIds;
   }

   private com.vmware.cis.license.embedded.server.common.repository.Name buildLicenseRepoName(
         String licenseId) {
      // Licenses share the LicenseEntity class string with their ObjectClass attribute, which is
      // what searchByObjectClass filters on.
      return _repository.buildName("LicenseEntity", licenseId);
   }

   /**
    * ObjectClass, LicenseId and LicenseType are written on every call. On add, name and serial
    * keys are written even when null; on update, null fields are left out of the set passed to
    * modify.
    */
   private Attributes buildLicenseRepoAttributes(LicenseEntity license, boolean isAdd) {
      Attributes attributes = _repository.buildAttributes();
      attributes.put("ObjectClass", "LicenseEntity");
      attributes.put("LicenseId", license.getId());

      if (isAdd || (license.getName() != null)) {
         attributes.put("LicenseName", license.getName());
      }

      if (license instanceof SerialKeyLicenseEntity) {
         attributes.put("LicenseType", "SerialKeyLicense");

         SerialKeyLicenseEntity skLicenseEntity = (SerialKeyLicenseEntity) license;
         String[] serialKeys = skLicenseEntity.getSerialKeys();
         if (isAdd || (serialKeys != null)) {
            attributes.put("LicenseSerialKeys",
                  RepositoryDaoUtil.encodeStringArray(serialKeys));
         }

         List<Pair<String, String>> generalProperties = skLicenseEntity.getProperties();
         MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities = skLicenseEntity.getLicenseDetailsEntities();
         // General properties and the per-key details entries are encoded together into the single
         // LicenseProperties attribute; decodeLicenseProperties splits them back into a pair on
         // read.
         if (generalProperties != null || myVMwareLicenseDetailsEntities != null) {
            attributes.put("LicenseProperties",
                  RepositoryDaoUtil.encodeLicenseProperties(generalProperties, myVMwareLicenseDetailsEntities));
         }
      } else if (license instanceof SubscriptionLicenseEntity) {
         attributes.put("LicenseType", "SubscriptionLicense");

         SubscriptionLicenseEntity subscriptionLicenseEntity = (SubscriptionLicenseEntity) license;
         // Create a new list of the properties to avoid mutating the ones wrapped in the SubscriptionLicenseEntity
         List<Pair<String, String>> modifiedProperties = new ArrayList<>();

         SubscriptionDetailsEntity subscriptionDetailsEntity = subscriptionLicenseEntity.getProductDetails();
         Map<String, String> subscriptionProperties = new HashMap<String, String>();
         if (subscriptionDetailsEntity != null) {
            // The expiration is stored as epoch milliseconds text under the cloud subscription
            // expiration key, alongside the restriction data under its own key.
            if (subscriptionDetailsEntity.getExpiration() != null) {
               subscriptionProperties.put(CloudSubscriptionUtil.buildCloudSubscriptionExpirationPropertyKey(),
                     String.valueOf(subscriptionDetailsEntity.getExpiration().getTimeInMillis()));
            }
            subscriptionProperties.put(CloudSubscriptionUtil.buildCloudSubscriptionProductRestrictionsPropertyKey(),
                  subscriptionDetailsEntity.getEncodedProductRestrictionsData());
            List<Pair<String, String>> originalProperties = subscriptionLicenseEntity.getProperties();
            if (originalProperties != null) {
               modifiedProperties.addAll(originalProperties);
            }
            // Subscription values replace pairs with the same key or are appended. Example:
            // original [(a,1),(expKey,old)] with an expiration becomes [(a,1),(expKey,new millis)]
            // plus the restrictions pair at the end.
            addOrModifyProperties(modifiedProperties, subscriptionProperties);
         }
         // When product details are null, modifiedProperties stays empty, so the caller's general
         // properties are not written either and LicenseProperties is left out.
         if (!Util.isNullOrEmpty(modifiedProperties)) {
            attributes.put("LicenseProperties",
                  RepositoryDaoUtil.encodeSubscriptionProperties(modifiedProperties));
         }
      } else {
         assert (false);
      }

      return attributes;
   }

   /**
    * The map is a HashMap, so when several keys are appended their order in the list is not fixed.
    */
   private void addOrModifyProperties(List<Pair<String, String>> modifiedProperties,
         Map<String, String> subscriptionProperties) {
      for (Entry<String, String> subscriptionProperty : subscriptionProperties.entrySet()) {
         addOrModifyProperty(modifiedProperties, subscriptionProperty);
      }
   }

   /**
    * Scans for the first pair whose key equals the entry key and replaces it in place, keeping its
    * position; otherwise appends. A pair with a null key throws NullPointerException on equals.
    */
   private static void addOrModifyProperty(List<Pair<String, String>> properties, 
         Entry<String, String> subscriptionProperty) {
      boolean found = false;
      for (int i = 0; i < properties.size(); i++) {
         Pair<String, String> property = properties.get(i);
         if (property.getFirst().equals(subscriptionProperty.getKey())) {
            found = true;
            properties.set(i, 
                  new Pair<String, String>(subscriptionProperty.getKey(), subscriptionProperty.getValue()));
            break;
         }
      }
      if (!found) {
         properties.add(new Pair<String, String>(subscriptionProperty.getKey(), subscriptionProperty.getValue()));
      }
   }

   /**
    * A non-empty id list is searched by exact Names, with the LinkedHashSet dropping repeated ids;
    * a null or empty list returns every license record instead.
    */
   private Collection<SearchResult> searchLicenses(List<String> licenseIds) throws RepositoryException {
      Collection<SearchResult> result;
      if (!Util.isNullOrEmpty(licenseIds)) {
         Set<Name> names = new LinkedHashSet<>();
         for (String licenseId : licenseIds) {
            names.add(buildLicenseRepoName(licenseId));
         }
         result = RepositoryDaoUtil.searchByNames(_repository, names.toArray(new Name[names.size()]));
      } else {
         result = RepositoryDaoUtil.searchByObjectClass(_repository, "LicenseEntity");
      }
      return result;
   }

   /**
    * Matches LicenseEntity records whose LicenseType equals the single given value.
    */
   private Collection<SearchResult> searchLicensesByType(String licensesType) throws RepositoryException {
      Collection<SearchResult> result = RepositoryDaoUtil.searchByObjectClassAndAttributeAnyValue(_repository,
            "LicenseEntity", "LicenseType", new String[] { licensesType });
      return result;
   }

   /**
    * Filtering is a substring test on the raw encoded LicenseSerialKeys value, so a key must
    * appear in it exactly as stored, and a fragment such as ABC also matches a stored value
    * containing XABCY. A license is added once on its first matching key; records without the
    * attribute are skipped.
    */
   private Collection<SearchResult> searchLicensesBySerialKeys(String[] serialKeys) throws RepositoryException {
      Collection<SearchResult> results = searchLicensesByType("SerialKeyLicense");
      if (serialKeys == null) {
         return results;
      }
      Collection<SearchResult> filteredResults = new ArrayList<SearchResult>();
      for (SearchResult result : results) {
         Attribute attribute = result.getAttributes().get("LicenseSerialKeys");
         if (attribute != null) {
            for (String serialKey : serialKeys) {
               if (attribute.getValue().contains(serialKey)) {
                  filteredResults.add(result);
                  break;
               }
            }
         }
      }
      return filteredResults;
   }

   /**
    * Dispatches on LicenseType. Serial-key records have their keys passed through
    * LicenseUtil.formatSerialKeys and their properties split into general pairs and details.
    * Subscription records get their decoded property pairs and product details. Any other type
    * leaves the result null.
    */
   private LicenseEntity buildLicenseFromAttributes(Attributes attributes) {
      String licenseType = RepositoryDaoUtil.getAttributeValueOrNull(attributes, "LicenseType");
      String licenseId = RepositoryDaoUtil.getAttributeValueOrNull(attributes, "LicenseId");
      String licenseName = RepositoryDaoUtil.getAttributeValueOrNull(attributes, "LicenseName");

      LicenseEntity licenseEntity = null;

      if ("SerialKeyLicense".equals(licenseType)) {
         String serialKeys = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
               "LicenseSerialKeys");
         String[] serialKeysArray = null;
         if (serialKeys != null) {
            serialKeysArray = RepositoryDaoUtil.decodeStringArray(serialKeys);
         }
         String propertiesStr = RepositoryDaoUtil.getAttributeValueOrNull(
               attributes, "LicenseProperties");
         Pair<List<Pair<String, String>>, MyVMwareLicenseDetailsEntity[]> pair = 
               RepositoryDaoUtil.decodeLicenseProperties(propertiesStr);
         List<Pair<String, String>> generalProperties = pair.getFirst();
         MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities = pair.getSecond();
         licenseEntity = new SerialKeyLicenseEntity(
               licenseId, licenseName, LicenseUtil.formatSerialKeys(serialKeysArray), myVMwareLicenseDetailsEntities, 
               generalProperties);
      } else if ("SubscriptionLicense".equals(licenseType)) {
         String propertiesStr = RepositoryDaoUtil.getAttributeValueOrNull(
               attributes, "LicenseProperties");
         Pair<List<Pair<String, String>>, SubscriptionDetailsEntity> decodedData = 
               RepositoryDaoUtil.decodeSubscriptionProperties(propertiesStr);
         licenseEntity = new SubscriptionLicenseEntity(
               licenseId, licenseName, decodedData.getFirst(), decodedData.getSecond());
      } else {
         assert (false);
      }

      return licenseEntity;
   }

   /**
    * Maps each candidate's Name to its entity, looks all Names up in one search, and removes every
    * Name that came back. Example: A, B and C with only A stored returns B and C. Order follows
    * the HashMap, not the input.
    */
   private List<LicenseDescriptionEntity> getNonExistingDescriptions(List<LicenseDescriptionEntity> licenseDescriptions)
         throws RepositoryException {
      Map<Name, LicenseDescriptionEntity> nameToDescriptionEntity = new HashMap<>();
      for (LicenseDescriptionEntity entity : licenseDescriptions) {
         String descriptionId = entity.getId();
         Name name = buildLicenseDescriptionRepoName(descriptionId);
         nameToDescriptionEntity.put(name, entity);
      }
      Collection<SearchResult> existingEntities = RepositoryDaoUtil.searchByNames(_repository,
            nameToDescriptionEntity.keySet().toArray(new Name[nameToDescriptionEntity.size()]));
      for (SearchResult existingEntity : existingEntities) {
         nameToDescriptionEntity.remove(existingEntity.getName());
      }

      return new ArrayList<>(nameToDescriptionEntity.values());
   }


   /**
    * Only serial-key descriptions are accepted, and the name must be non-empty; the id is not
    * checked here. The overwrite flag picks addOrModify over add, and only the plain add path
    * turns a duplicate Name into ALREADY_EXISTS.
    */
   private void addLicenseDescription(LicenseDescriptionEntity description, boolean overwrite)
         throws CisLicenseStorageDaoException {
      if (!(SerialKeyLicenseDescriptionEntity.class.isInstance(description))) {
         throw new CisLicenseStorageDaoException(ReasonType.OTHER, "Invalid license description type");
      }
      SerialKeyLicenseDescriptionEntity licenseDescription = (SerialKeyLicenseDescriptionEntity) description;
      if (Util.isNullOrEmpty(licenseDescription.getName())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid license description name");
      }

      Name name = buildLicenseDescriptionRepoName(licenseDescription.getId());
      Attributes attributes = buildLicenseDescriptionRepoAttributes(licenseDescription);

      try {
         if (overwrite) {
            _repository.addOrModify(name, attributes);
         } else {
            _repository.add(name, attributes);
         }
      } catch (RepositoryException e) {
         if (!overwrite && e instanceof NameAlreadyExistsRepositoryException) {
            throw new CisLicenseStorageDaoException(ReasonType.ALREADY_EXISTS, "LicenseDescriptionEntity name: "
                  + description.getId() + " already exists", e, description.getId());
         } else {
            throw new CisLicenseStorageDaoException(e);
         }
      }
   }

   /**
    * A LinkedHashMap keeps delete order and allows mapping a reported Name back to its description
    * id.
    */
   private Map<Name, String> buildLicenseDescriptionRepoNames(List<String> descriptionIds) {
      Map<Name, String> descriptionNameToId = new LinkedHashMap<>();
      for (String descriptionId : descriptionIds) {
         descriptionNameToId.put(buildLicenseDescriptionRepoName(descriptionId), descriptionId);
      }
      return descriptionNameToId;
   }

   /**
    * Descriptions use their own class string, so their Names do not collide with license or asset
    * Names that share an id.
    */
   private Name buildLicenseDescriptionRepoName(String descriptionId) {
      return _repository.buildName("LicenseDescriptionEntity", descriptionId);
   }

   /**
    * Type, id, name and content are always written; properties are encoded as a pair list only
    * when non-null.
    */
   private Attributes buildLicenseDescriptionRepoAttributes(SerialKeyLicenseDescriptionEntity licenseDescription) {
      Attributes attributes = _repository.buildAttributes();
      attributes.put("ObjectClass", "LicenseDescriptionEntity");
      attributes.put("LicenseDescriptionId", licenseDescription.getId());
      attributes.put("LicenseDescriptionType",
            "SerialKeyLicenseDescription");
      attributes.put("LicenseDescriptionName", licenseDescription.getName());
      attributes.put("LicenseDescriptionContent", licenseDescription.getContent());
      List<Pair<String, String>> properties = licenseDescription.getProperties();
      if (properties != null) {
         String propertiesStr = RepositoryDaoUtil.encodeStringPairList(properties);
         attributes.put("LicenseDescriptionProperties", propertiesStr);
      }

      return attributes;
   }

   /**
    * Rebuilt descriptions that come back null, meaning a non-serial-key type, are skipped, so the
    * list can be shorter than the search results.
    */
   private List<LicenseDescriptionEntity> buildLicenseDescriptionsFromSearchResults(
         Collection<SearchResult> licenseDescSearchResults) {
      List<LicenseDescriptionEntity> licenseDescs = new ArrayList<>();
      for (SearchResult searchResult : licenseDescSearchResults) {
         LicenseDescriptionEntity licenseDesc = buildLicenseDescriptionFromAttributes(searchResult.getAttributes());
         if (licenseDesc != null) {
            licenseDescs.add(licenseDesc);
         }
      }
      return licenseDescs;
   }

   /**
    * Returns null for any LicenseDescriptionType other than the serial-key one, which the caller
    * filters out. Id, name, content and properties are read with the null-tolerant getter.
    */
   private LicenseDescriptionEntity buildLicenseDescriptionFromAttributes(Attributes attributes) {
      String licenseDescType = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "LicenseDescriptionType");
      if (!"SerialKeyLicenseDescription".equals(licenseDescType)) {
         return null;
      }

      String licenseDescId = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "LicenseDescriptionId");
      String licenseDescName = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "LicenseDescriptionName");
      String licenseDescContent = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "LicenseDescriptionContent");
      String propertiesStr = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "LicenseDescriptionProperties");
      List<Pair<String, String>> licenseDescProperties = RepositoryDaoUtil.decodeStringPairList(propertiesStr);

      return new SerialKeyLicenseDescriptionEntity(licenseDescId, licenseDescName, licenseDescContent,
            licenseDescProperties);
   }

   /**
    * Validation with isAdd true requires instance id, name, product family name and version, and
    * checks id formats before anything is written. A duplicate Name becomes ALREADY_EXISTS with
    * the asset id.
    */
   private void addAssetEntity(AssetEntity asset) throws CisLicenseStorageDaoException {
      validateAsset(asset, /* isAdd */ true);
      Name name = buildAssetRepoName(asset.getId());
      Attributes attributes = buildAssetRepoAttributes(asset, /* isAdd */ true);

      try {
         _repository.add(name, attributes);
      } catch (NameAlreadyExistsRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.ALREADY_EXISTS, 
               "Asset id: " + asset.getId() + " already exists", e, asset.getId());
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * The attributes returned by modify are turned back into an entity, so the caller gets the
    * stored record after the update.
    */
   private AssetEntity updateAssetEntity(AssetEntity asset) throws CisLicenseStorageDaoException {
      validateAsset(asset, /* isAdd */ false);

      Name assetRepositoryName = buildAssetRepoName(asset.getId());
      Attributes assetAttributes = buildAssetRepoAttributes(asset, /* isAdd */ false);
      try {
         Attributes modifiedAttributes = _repository.modify(assetRepositoryName, assetAttributes);
         return buildAssetFromAttributes(modifiedAttributes);
      } catch (NameNotFoundRepositoryException e) {
         throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, e, asset.getId());
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * Add and update follow different rules. Add requires id, instance id, name, product family
    * name and version, and a well-formed scope id if one is given. Update forbids instance id,
    * scope id, owner, product family name and version, and a serial key in eval info, and it
    * requires the asset to exist already. Checks run in order and the first failure is thrown.
    */
   private void validateAsset(AssetEntity asset, boolean isAdd) throws CisLicenseStorageDaoException {
      if (asset == null) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid asset provided");
      }

      // Both the asset id and the instance id are checked with the instance-id format test.
      if (Util.isNullOrEmpty(asset.getId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid asset id provided");
      } else if (!IdUtil.isWellFormattedAssetInstanceId(asset.getId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid asset id format: " + asset.getId());
      }      
      
      if (isAdd && Util.isNullOrEmpty(asset.getInstanceId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, "Invalid asset instance id provided");
      } else if (isAdd && !IdUtil.isWellFormattedAssetInstanceId(asset.getInstanceId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid asset instance id format: " + asset.getInstanceId());
      } else if (!isAdd && !Util.isNullOrEmpty(asset.getInstanceId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Asset instance id cannot be updated");
      }

      if (isAdd && (asset.getScopeId() != null)) {
         if (Util.isNullOrEmpty(asset.getScopeId())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Invalid asset scope id provided");
         } else if (!IdUtil.isWellFormattedAssetScopeId(asset.getScopeId())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  String.format("Invalid asset scope id format: %s", asset.getScopeId()));
         }
      } else if (!isAdd && (asset.getScopeId() != null)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Asset scope id cannot be updated");
      }

      // On add an owner may be absent, but a non-null empty owner is rejected; on update any
      // non-null owner is rejected.
      if ((isAdd && (asset.getOwnerId() != null)) && Util.isNullOrEmpty(asset.getOwnerId())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid asset owner service id provided");
      } else if (!isAdd && (asset.getOwnerId() != null)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Asset owner service id cannot be updated");
      }

      if (!isAdd) {
         // validate that assets are created before we try to update them
         SearchPredicate searchAssetByIdPredicate = createSearchPredicateForAssetsIds(Collections.singletonList(asset
               .getId()));
         Collection<SearchResult> assets = searchAssetsAttributes(searchAssetByIdPredicate,
               AssetsSearchParameters.EMPTY, new String[] { "ObjectClass" });
         if (Util.isNullOrEmpty(assets)) {
            throw new CisLicenseStorageDaoException(ReasonType.NOT_FOUND, 
                  "Missing asset Id: " + asset.getId(), asset.getId());
         }
      }

      if (isAdd && Util.isNullOrEmpty(asset.getName())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid asset name provided");
      }

      if (isAdd && Util.isNullOrEmpty(asset.getProductFamilyName())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE,
               "Invalid product family name provided for asset Id: " + asset.getId());
      } else if (!isAdd && !Util.isNullOrEmpty(asset.getProductFamilyName())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE,
               "Asset product family name cannot be updated");
      }

      if (isAdd && Util.isNullOrEmpty(asset.getProductFamilyVersion())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid product family version provided for asset Id: " + asset.getId());
      } else if (!isAdd && !Util.isNullOrEmpty(asset.getProductFamilyVersion())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE,
               "Asset product family version cannot be updated");
      }

      // On add, eval info must be of the serial-key type and carry both a serial key and an
      // expiration.
      if (isAdd && (asset.getEvalInfo() != null)) {
         if (!(asset.getEvalInfo() instanceof SerialKeyEvalInfoEntity)) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Asset eval info should be from serial key type");
         }
         SerialKeyEvalInfoEntity evalInfo = (SerialKeyEvalInfoEntity) asset.getEvalInfo();
         if (Util.isNullOrEmpty(evalInfo.getSerialKey())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Invalid asset eval info serial key provided");
         }
         if (evalInfo.getExpiration() == null) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Invalid asset eval info expiry provided");
         }
      }

      // On update, eval info may only change the expiration: a serial key is rejected and the
      // expiration is still required.
      if (!isAdd && (asset.getEvalInfo() != null)) {
         if (!(asset.getEvalInfo() instanceof SerialKeyEvalInfoEntity)) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Asset eval info should be from serial key type");
         }
         SerialKeyEvalInfoEntity evalInfo = (SerialKeyEvalInfoEntity) asset.getEvalInfo();
         if (!Util.isNullOrEmpty(evalInfo.getSerialKey())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Asset eval info serial key cannot be updated");
         }
         if (evalInfo.getExpiration() == null) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Invalid asset eval info expiry provided");
         }
      }

   }

   /**
    * Assets use the AssetEntity class string, which is also their ObjectClass value and the prefix
    * the ID predicate spells out.
    */
   private Name buildAssetRepoName(String assetId) {
      return _repository.buildName("AssetEntity", assetId);
   }

   /**
    * Same ordered Name-to-id mapping as the license and description variants.
    */
   private Map<Name, String> buildAssetsRepoNames(List<String> entityIds) {
      Map<Name, String> assetNameToId = new LinkedHashMap<>();
      for (String assetId : entityIds) {
         assetNameToId.put(buildAssetRepoName(assetId), assetId);
      }
      return assetNameToId;
   }

   /**
    * Add writes the fixed identity fields: instance id, scope, product family name and version,
    * and eval type and serial key. Update writes only fields that are non-null. Owner and version
    * are written whenever present, though validation already rejects an owner on update.
    */
   private Attributes buildAssetRepoAttributes(AssetEntity asset, boolean isAdd) throws CisLicenseStorageDaoException {
      Attributes attributes = _repository.buildAttributes();
      attributes.put("ObjectClass", "AssetEntity");
      attributes.put("AssetId", asset.getId());
      if (isAdd) {
         attributes.put("AssetInstanceId", asset.getInstanceId());
      }

      if (isAdd || (asset.getName() != null)) {
         attributes.put("AssetName", asset.getName());
      }

      if (isAdd && asset.getScopeId() != null) {
         attributes.put("AssetScopeId", asset.getScopeId());
      }

      if (asset.getOwnerId() != null) {
         attributes.put("AssetOwnerId", asset.getOwnerId());
      }

      if (asset.getVersion() != null) {
         attributes.put("AssetVersion", asset.getVersion());
      }

      if (isAdd) {
         attributes.put("AssetProductName", asset.getProductFamilyName());
         attributes.put("AssetProductVersion", asset.getProductFamilyVersion());
      }

      if (asset.getEvalInfo() != null) {
         if (asset.getEvalInfo() instanceof SerialKeyEvalInfoEntity) {
            if (isAdd) {
               attributes.put("AssetEvalType", "SerialKeyEvalType");
               attributes.put("AssetEvalExpiry", 
                     DateUtil.formatISODate(asset.getEvalInfo().getExpiration()));
               attributes.put("AssetEvalSerialKey", 
                     ((SerialKeyEvalInfoEntity) asset.getEvalInfo()).getSerialKey());
            } else {
               attributes.put("AssetEvalExpiry", 
                     DateUtil.formatISODate(asset.getEvalInfo().getExpiration()));
            }
         } else {
            assert (false);
         }
      }

      // Evaluation state is stored through the EvaluationLicenseId marker in AssetLicenseId, which
      // takes precedence over any real license id. When not in evaluation and the license id is
      // null, the attribute is left out.
      if (asset.isInEvaluation()) {
         attributes.put("AssetLicenseId", "EvaluationLicenseId");
      } else if (asset.getLicenseId() != null) {
         attributes.put("AssetLicenseId", asset.getLicenseId());
      }

      // The boolean flag is always written as false; buildAssetFromAttributes treats either the
      // marker license id or a true flag as evaluation.
      attributes.put("AssetIsInEvaluation", Boolean.toString(false));

      if (asset.getCostUnitUsage() != null) {
         attributes.put("AssetCostUnitUsageList",
               encodeCostUnitUsageAsString(asset.getCostUnitUsage()));
      }

      if (asset.getFeaturesInUse() != null) {
         attributes.put("AssetFeaturesInUseList",
               RepositoryDaoUtil.encodeStringArray(asset.getFeaturesInUse()));
      }

      if (asset.getProperties() != null) {
         attributes.put("AssetPropertiesList",
               RepositoryDaoUtil.encodeStringPairList(asset.getProperties()));
      }

      return attributes;
   }

   /**
    * Passes null as the attribute list, unlike the projection queries, because
    * buildAssetFromAttributes reads instance id, name, product name and version, and the
    * evaluation flag directly.
    */
   private List<AssetEntity> searchAssets(SearchPredicate searchPredicate,
         AssetsSearchParameters assetsSearchParameters) throws CisLicenseStorageDaoException {
      Collection<SearchResult> searchResults = searchAssetsAttributes(searchPredicate, assetsSearchParameters, null);
      List<AssetEntity> assetEntities = buildAssetsFromSearchResults(searchResults);

      return assetEntities;
   }

   /**
    * Searches by exact Names built from the ids; repeated ids collapse in the LinkedHashSet.
    */
   private Collection<SearchResult> searchAssetsByIds(List<String> assetIds) throws RepositoryException {
      Set<Name> names = new LinkedHashSet<>();
      for (String assetId : assetIds) {
         names.add(buildAssetRepoName(assetId));
      }

      return RepositoryDaoUtil.searchByNames(_repository, names.toArray(new Name[names.size()]));
   }

   /**
    * All asset searches go through here and are limited to the AssetEntity object class. Only
    * offset and maximum results are copied from the asset parameters, so callers add any scope
    * filter to the predicate themselves. A null predicate means no filter beyond the object class.
    */
   private Collection<SearchResult> searchAssetsAttributes(SearchPredicate searchPredicate,
         AssetsSearchParameters assetsSearchParameters, String[] attributesToReturn) 
               throws CisLicenseStorageDaoException {
      try {
         SearchParameters searchParameters = new SearchParameters();
         searchParameters.setOffset(assetsSearchParameters.getOffset());
         searchParameters.setMaxResults(assetsSearchParameters.getMaxResults());
         return RepositoryDaoUtil.searchByObjectClass(_repository, "AssetEntity", 
               searchPredicate, searchParameters, attributesToReturn);
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * Returns full search results, from which the caller takes each Name for deletion and each
    * AssetId for the return list.
    */
   private Collection<SearchResult> searchAssetsByScopeId(String scopeId)  
         throws CisLicenseStorageDaoException {
      try {
         return RepositoryDaoUtil.searchByObjectClassAndAttributeAnyValue(_repository,
               "AssetEntity", "AssetScopeId", 
               new String[] {scopeId});
      } catch (RepositoryException e) {
         throw new CisLicenseStorageDaoException(e);
      }
   }

   /**
    * Builds a single exact-match clause on the named attribute.
    */
   private SearchPredicate createSearchPredicateForAttributeNameAndValue(String attributeName, String attributeValue) {
      SearchPredicate searchPredicate = new SearchPredicate(attributeName, attributeValue, Operator.EQUALS);
      return searchPredicate;
   }

   /**
    * Folds the ids into a left-nested OR chain: [a, b, c] becomes ((a OR b) OR c). An empty list
    * returns null.
    */
   private SearchPredicate createSearchPredicateForAssetsIds(List<String> assetIds) {
      SearchPredicate searchMultipleAssetsByIdsPredciate = null;
      for (String assetId : assetIds) {
         SearchPredicate searchAssetByIdPredicate = new SearchPredicate(
               Property.ID, "AssetEntity_" + assetId, Operator.EQUALS);

         if (searchMultipleAssetsByIdsPredciate != null) {
            searchMultipleAssetsByIdsPredciate = new SearchPredicate(searchMultipleAssetsByIdsPredciate,
                  searchAssetByIdPredicate, Operator.OR);
         } else {
            searchMultipleAssetsByIdsPredciate = searchAssetByIdPredicate;
         }
      }

      return searchMultipleAssetsByIdsPredciate;
   }

   /**
    * Rebuilds every result into a full asset, keeping result order; a bad stored eval or cost-unit
    * value throws here.
    */
   private List<AssetEntity> buildAssetsFromSearchResults(Collection<SearchResult> searchResults)
         throws CisLicenseStorageDaoException {
      List<AssetEntity> assetEntities = new LinkedList<>();

      for (SearchResult searchResult : searchResults) {
         AssetEntity assetEntity = buildAssetFromAttributes(searchResult.getAttributes());
         assetEntities.add(assetEntity);
      }

      return assetEntities;
   }

   /**
    * Decoded cost-unit usages from every asset are merged into one set per product family name.
    * Each result is removed from the collection once handled, so the passed collection ends up
    * empty and must support removal through its iterator.
    */
   private Map<String, Set<CostUnitUsageEntity>> buildProductFamilyNameToCostUnitUsageEntitiesFromSearchResults(
         Collection<SearchResult> searchResults) throws CisLicenseStorageDaoException {
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntities = new HashMap<String, Set<CostUnitUsageEntity>>();

      Iterator<SearchResult> searchResultsIterator = searchResults.iterator();
      while (searchResultsIterator.hasNext()) {
         SearchResult searchResult = searchResultsIterator.next();
         Attributes attributes = searchResult.getAttributes();
         String productName = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
               "AssetProductName");
         String encodedCostUnitUsages = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
               "AssetCostUnitUsageList");
         Set<CostUnitUsageEntity> costUnitUsageEntities;

         if (productFamilyNameToCostUnitUsageEntities.containsKey(productName)) {
            costUnitUsageEntities = productFamilyNameToCostUnitUsageEntities.get(productName);
         } else {
            costUnitUsageEntities = new HashSet<CostUnitUsageEntity>();
            productFamilyNameToCostUnitUsageEntities.put(productName, costUnitUsageEntities);
         }
         costUnitUsageEntities.addAll(Arrays.asList(decodeCostUnitUsageFromString(encodedCostUnitUsages)));
         searchResultsIterator.remove();
      }

      return productFamilyNameToCostUnitUsageEntities;
   }
   
   /**
    * Adds one value per result, nulls included, keeping result order and duplicates; callers
    * de-duplicate if they need to.
    */
   private List<String> getSingleAttributeValuesFromSearchResult(
         Collection<SearchResult> searchResults, String attributeName) {
      List<String> attributeValues = new ArrayList<String>();
      for (SearchResult searchResult : searchResults) {
         Attributes attributes = searchResult.getAttributes();
         String attributeValue = RepositoryDaoUtil.getAttributeValueOrNull(attributes, attributeName);
         attributeValues.add(attributeValue);
      }
      return attributeValues;
   }
   
   /**
    * Features of all assets in the same product family are merged into one set. Example: two
    * assets of one family with features [x, y] and [y, z] give {x, y, z}.
    */
   private Map<String, Set<String>> buildProductFamilyNameToFeaturesInUse(
         Collection<SearchResult> productNameAndFeaturesInUseSearchResults) {
      Map<String, Set<String>> productFamilyNameToFeaturesInUse = new HashMap<String, Set<String>>();
      for (SearchResult searchResult : productNameAndFeaturesInUseSearchResults) {
         Attributes attributes = searchResult.getAttributes();
         String productFamilyName = RepositoryDaoUtil.getAttributeValueOrNull(attributes, 
               "AssetProductName");
         String[] decodedFeatures = RepositoryDaoUtil.decodeStringArray(
               RepositoryDaoUtil.getAttributeValueOrNull(attributes, 
                     "AssetFeaturesInUseList"));
         if (productFamilyNameToFeaturesInUse.containsKey(productFamilyName)) {
            Set<String> featuresInUse = productFamilyNameToFeaturesInUse.get(productFamilyName);
            featuresInUse.addAll(Arrays.asList(decodedFeatures));
         } else {
            productFamilyNameToFeaturesInUse.put(productFamilyName, new HashSet<String>(
                  Arrays.asList(decodedFeatures)));
         }
      }
      return productFamilyNameToFeaturesInUse;
   }
   
   /**
    * Groups scope ids by product family name and, like the cost-unit helper, removes each result
    * from the passed collection after it is read.
    */
   private Map<String, Set<String>> buildAssetProductFamilyNameToScopeIdsFromSearchResults(
         Collection<SearchResult> searchResults) throws CisLicenseStorageDaoException {

      Map<String, Set<String>> assetProductFamilyNameToScopeIds = new HashMap<String, Set<String>>();

      Iterator<SearchResult> searchResultsIterator = searchResults.iterator();
      while (searchResultsIterator.hasNext()) {
         SearchResult searchResult = searchResultsIterator.next();
         Attributes attributes = searchResult.getAttributes();
         String assetScopeId = RepositoryDaoUtil.getAttributeValueOrNull(
               attributes, "AssetScopeId");
         String assetProductName = RepositoryDaoUtil.getAttributeValueOrNull(
               attributes, "AssetProductName");

         Set<String> scopeIds = assetProductFamilyNameToScopeIds.get(assetProductName);
         if (scopeIds == null) {
            scopeIds = new HashSet<String>();
            assetProductFamilyNameToScopeIds.put(assetProductName, scopeIds);
         }

         scopeIds.add(assetScopeId);
         searchResultsIterator.remove();
      }
      return assetProductFamilyNameToScopeIds;
   }   
   
   /**
    * Instance id, name, product name, version and the evaluation flag are read directly, while
    * scope, owner, version, license id and the encoded lists go through the null-tolerant getter.
    * Eval info is decoded only when an eval type is stored.
    */
   private AssetEntity buildAssetFromAttributes(Attributes attributes) throws CisLicenseStorageDaoException {
      AssetEntity asset = new AssetEntity();
      asset.setId(getAssetIdFromSearchResultAttributes(attributes));
      asset.setInstanceId(attributes.get("AssetInstanceId").getValue());
      asset.setName(attributes.get("AssetName").getValue());
      asset.setProductFamilyName(attributes.get("AssetProductName").getValue());
      asset.setProductFamilyVersion(attributes.get("AssetProductVersion").getValue());

      asset.setScopeId(RepositoryDaoUtil.getAttributeValueOrNull(attributes, "AssetScopeId"));
      asset.setOwnerId(RepositoryDaoUtil.getAttributeValueOrNull(attributes, "AssetOwnerId"));
      asset.setVersion(RepositoryDaoUtil.getAttributeValueOrNull(attributes, "AssetVersion"));

      String evalType = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "AssetEvalType");
      if (!Util.isNullOrEmpty(evalType)) {
         setAssetEvalInfo(asset, attributes);
      }

      String licenseId = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "AssetLicenseId");
      boolean isInEvaluation = Boolean.parseBoolean(attributes
            .get("AssetIsInEvaluation").getValue());

      // Example: AssetLicenseId holding the marker with flag false still gives inEvaluation true
      // and a null license id, which mirrors how buildAssetRepoAttributes stores evaluation.
      if ("EvaluationLicenseId".equals(licenseId) || isInEvaluation) {
         asset.setInEvaluation(true);
         asset.setLicenseId(null);
      } else {
         asset.setInEvaluation(false);
         asset.setLicenseId(licenseId);
      }

      String costUnitUsageAsString = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "AssetCostUnitUsageList");
      asset.setCostUnitUsage(decodeCostUnitUsageFromString(costUnitUsageAsString));

      String featuresInUseAsString = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "AssetFeaturesInUseList");
      String[] featuresInUse = RepositoryDaoUtil.decodeStringArray(featuresInUseAsString);
      asset.setFeaturesInUse(featuresInUse);

      String assetPropertiesAsString = RepositoryDaoUtil.getAttributeValueOrNull(attributes,
            "AssetPropertiesList");
      List<Pair<String, String>> assetProperties = RepositoryDaoUtil.decodeStringPairList(assetPropertiesAsString);
      asset.setProperties(assetProperties);

      return asset;
   }

   /**
    * The stored AssetId attribute is the source of the entity id, rather than the repository Name.
    */
   private String getAssetIdFromSearchResultAttributes(Attributes attributes) {
      return attributes.get("AssetId").getValue();
   }

   /**
    * Only the serial-key eval type is understood; any other stored type raises OTHER. The expiry
    * must be non-empty ISO text that DateUtil can parse, and the serial key must be non-empty; it
    * is passed through LicenseUtil.formatSerialKey before being set.
    */
   private void setAssetEvalInfo(AssetEntity asset, Attributes attributes) throws CisLicenseStorageDaoException {
      String evalType = attributes.get("AssetEvalType").getValue();
      if ("SerialKeyEvalType".equals(evalType)) {
         String expirationAsString = attributes.get("AssetEvalExpiry").getValue();
         if (Util.isNullOrEmpty(expirationAsString)) {
            throw new CisLicenseStorageDaoException(ReasonType.OTHER, "Eval expiry is empty");
         }
         Date expiration = null;
         try {
            expiration = DateUtil.parseISODate(expirationAsString);
         } catch (ParseException e) {
            throw new CisLicenseStorageDaoException(ReasonType.OTHER, String.format("Fail to parse eval expiry: %s", expirationAsString), e);
         }
         String serialKey = attributes.get("AssetEvalSerialKey").getValue();
         if (Util.isNullOrEmpty(serialKey)) {
            throw new CisLicenseStorageDaoException(ReasonType.OTHER, "Eval serial key is empty");
         }

         asset.setEvalInfo(new SerialKeyEvalInfoEntity(expiration, 
               LicenseUtil.formatSerialKey(serialKey)));
      } else {
         throw new CisLicenseStorageDaoException(ReasonType.OTHER, 
               String.format("Non serial key eval type is not supported: %s", evalType));
      }
   }

   /**
    * Flattens usages into alternating id and value slots before string-array encoding. Example:
    * [(cpu,4),(mem,16)] becomes [cpu, 4, mem, 16]. A null entry leaves its two slots null, while a
    * non-null entry needs a non-empty id and a non-negative value.
    */
   private String encodeCostUnitUsageAsString(CostUnitUsageEntity[] costUnitUsages) 
         throws CisLicenseStorageDaoException {
      String[] values = new String[costUnitUsages.length * 2];
      for (int i = 0; i < costUnitUsages.length; i++) {
         if (costUnitUsages[i] != null) {
            if (Util.isNullOrEmpty(costUnitUsages[i].getId()) || costUnitUsages[i].getValue() < 0) {
               throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "Invalid cost unit usage argument");
            }

            values[i * 2] = costUnitUsages[i].getId();
            values[i * 2 + 1] = Long.toString(costUnitUsages[i].getValue());
         }
      }
      return RepositoryDaoUtil.encodeStringArray(values);
   }

   /**
    * Reverses the flattening: an odd number of decoded values is rejected, and each following pair
    * becomes one usage. A value that is not a valid long throws NumberFormatException from
    * parseLong, which is not converted here.
    */
   private CostUnitUsageEntity[] decodeCostUnitUsageFromString(String costUnitUsageAsString)
         throws CisLicenseStorageDaoException {
      String[] decodedValues = RepositoryDaoUtil.decodeStringArray(costUnitUsageAsString);
      if (decodedValues.length % 2 != 0) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid attribute value in the storage");
      }
      List<CostUnitUsageEntity> costUnitUsageEntities = new ArrayList<>();
      for (int i = 0; i < decodedValues.length; i = i + 2) {
         String costUnitId = decodedValues[i];
         long usageValue = Long.parseLong(decodedValues[i + 1]);

         costUnitUsageEntities.add(new CostUnitUsageEntity(costUnitId, usageValue));
      }

      return costUnitUsageEntities.toArray(new CostUnitUsageEntity[0]);
   }

   /**
    * Requires a non-null entity, non-negative added, updated and removed totals, and an inventory
    * sync timestamp, then checks the optional sync context.
    */
   private void validateMyVMwareSyncInfoEntity(MyVMwareSyncInfoEntity myVMwareSyncInfoEntity)
         throws CisLicenseStorageDaoException {
      if (myVMwareSyncInfoEntity == null) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "myVMwareSyncInfoEntity cannot be null");
      }
      if (myVMwareSyncInfoEntity.getLicensesAddedTotal() < 0) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "licensesAddedTotal cannot be less than 0");
      }
      if (myVMwareSyncInfoEntity.getLicensesUpdatedTotal() < 0) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "licensesUpdatedTotal cannot be less than 0");
      }
      if (myVMwareSyncInfoEntity.getLicensesRemovedTotal() < 0) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "licensesRemovedTotal cannot be less than 0");
      }
      if (myVMwareSyncInfoEntity.getInventorySyncTimestamp() == null) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "inventorySyncTimestamp cannot be null");
      }
      validateMyVMwareSyncContextEntity(myVMwareSyncInfoEntity.getMyVMwareSyncContextEntity());
   }

   private void validateMyVMwareSyncContextEntity(MyVMwareSyncContextEntity myVMwareSyncContextEntity) 
         throws CisLicenseStorageDaoException {
      // The sync context is optional; there is nothing to validate when it is absent.
      if (myVMwareSyncContextEntity == null) {
         return;
      }
      // A present context must carry a non-empty username; its entitlement account folders are
      // checked next.
      if (Util.isNullOrEmpty(myVMwareSyncContextEntity.getUsername())) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "username cannot be null or empty");
      }
      validateEntitlementAccountFoldersEntities(myVMwareSyncContextEntity.getEntitlementAccountFoldersEntities());
   }

   /**
    * A null or empty array is allowed. Every element present must be non-null with a non-empty
    * number and name, and its folder ids are optional but none may be empty.
    */
   private void validateEntitlementAccountFoldersEntities(
         MyVMwareEntitlementAccountFoldersEntity[] entitlementAccountFoldersEntities) 
               throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(entitlementAccountFoldersEntities)) {
         return;
      }
      
      for (MyVMwareEntitlementAccountFoldersEntity entitlementAccountFoldersEntity 
            : entitlementAccountFoldersEntities) {
         if (entitlementAccountFoldersEntity == null) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "entitlementAccountFoldersEntity cannot be null");            
         }
         if (Util.isNullOrEmpty(entitlementAccountFoldersEntity.getEaNumber())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "eaNumber cannot be null or empty"); 
         }
         if (Util.isNullOrEmpty(entitlementAccountFoldersEntity.getEaName())) {
            throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                  "eaName cannot be null or empty");          
         }
         if (!Util.isNullOrEmpty(entitlementAccountFoldersEntity.getFolderIds())) {
            for (String folderId : entitlementAccountFoldersEntity.getFolderIds()) {
               if (Util.isNullOrEmpty(folderId)) {
                  throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
                        "folderId cannot be null or empty");    
               }
            }
         }
      }      
   }

   /**
    * A fixed id under the LicenseLabelEntity class means there is only one sync-info record, which
    * each write replaces.
    */
   private Name buildMyVMwareSyncInfoRepoName() {
      return _repository.buildName(
            "LicenseLabelEntity",
            "MyVMwareSyncInfoId");
   }

   /**
    * Serial key and key are both set to the fixed sync-info id, and the whole entity is encoded
    * into the single LicenseLabelValue attribute.
    */
   private Attributes buildMyVMwareSyncInfoRepoAttributes(MyVMwareSyncInfoEntity myVMwareSyncInfoEntity) {
      Attributes attributes = _repository.buildAttributes();
      attributes.put("ObjectClass",
            "LicenseLabelEntity");
      attributes.put("LicenseLabelSerialKey", "MyVMwareSyncInfoId");
      attributes.put("LicenseLabelKey", "MyVMwareSyncInfoId");
      attributes.put("LicenseLabelValue",
            MyVMwareSyncInfoRepositoryDaoUtil.encodeMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity));

      return attributes;
   }

   /**
    * Decodes only LicenseLabelValue; the other label attributes written alongside it are not read
    * back.
    */
   private static MyVMwareSyncInfoEntity buildMyVMwareSyncInfoEntityFromSearchResult(
         SearchResult myVMwareSyncInfoSearchResult) {
      Attributes attrbutes = myVMwareSyncInfoSearchResult.getAttributes();
      String encodeMyVMwareSyncInfoEntity = attrbutes.get("LicenseLabelValue").getValue();
      return MyVMwareSyncInfoRepositoryDaoUtil.decodeMyVMwareSyncInfoEntity(encodeMyVMwareSyncInfoEntity);
   }

   /**
    * Shared by the asset-id and license-id queries: rejects an empty family collection, adds a
    * scope clause with AND when the parameters carry a scope id, requests only the one attribute,
    * and returns its values in result order.
    */
   private List<String> getAttributesOfAssetsByProductFamilies(String attribute, 
         Collection<String> productFamilyNames, AssetsSearchParameters assetsSearchParameters) 
               throws CisLicenseStorageDaoException {
      if (Util.isNullOrEmpty(productFamilyNames)) {
         throw new CisLicenseStorageDaoException(ReasonType.INVALID_ATTRIBUTE, 
               "Invalid product family names provided.");
      }
      SearchPredicate productFamilyNamesSearchPredicate = 
            AssetSearchPredicateUtil.createSearchAssetsByProductNamesPredicate(productFamilyNames);
      if (assetsSearchParameters.getScopeId() != null) {
         productFamilyNamesSearchPredicate = new SearchPredicate(productFamilyNamesSearchPredicate, 
               AssetSearchPredicateUtil
               .createSearchAssetsInScopesPredicate(Collections.singletonList(assetsSearchParameters.getScopeId())), 
               SearchPredicate.Operator.AND);
      }
      
      Collection<SearchResult> searchResults = searchAssetsAttributes(
            productFamilyNamesSearchPredicate, assetsSearchParameters, new String[] { attribute });      
      
      return getSingleAttributeValuesFromSearchResult(searchResults, attribute);
   }
}

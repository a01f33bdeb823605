/*
 * Keeps repository entries in memory in a concurrent map from Name to Attributes, alongside a
 * secondary index from object class string to the set of Names of that class. Add paths update
 * both maps. Modify paths touch only the primary map, because a name's object class never changes.
 * Search by names, by an "ObjectClass" attribute, or by nothing selects candidates from these maps
 * and then filters and paginates them. Predicate search walks a tree of AND/OR nodes whose leaves
 * are EQUALS or NOT_EQUALS tests, evaluated against every stored entry.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Util;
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
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in memory repository implementation based on a ConcurrentHashMap.
 */
public class InMemoryRepositoryImpl extends BaseRepositoryImpl implements Repository {

   /**
    * Primary store. Its values are the attribute objects returned in search results.
    */
   private Map<Name, Attributes> _nameToAttributes = new ConcurrentHashMap<Name, Attributes>();

   /**
    * Index sets are plain HashSets. Add, addOrModify, delete and search read or change them only
    * inside synchronized blocks on this map.
    */
   private Map<String /* objectclass name */, Set<Name>> _objClassToNames =
         new ConcurrentHashMap<String, Set<Name>>();

   @Override
   public void add(Name name, Attributes attributes) throws NameAlreadyExistsRepositoryException,
         RepositoryException {

      // putIfAbsent checks for a duplicate and inserts in one atomic step, so of two concurrent
      // adds of the same name exactly one succeeds.
      Attributes oldAttributes = _nameToAttributes.putIfAbsent(name, attributes);
      if (oldAttributes != null) {
         String error = String.format("Name already exists");
         throw new NameAlreadyExistsRepositoryException(error, name);
      }    

      // Index by object class.
      synchronized (_objClassToNames) {
         Set<Name> objClassNames = _objClassToNames.get(name.getObjClass());
         if (objClassNames == null) {
            objClassNames = new HashSet<Name>();
            _objClassToNames.put(name.getObjClass(), objClassNames);
         }
         objClassNames.add(name);
      }
   }

   @Override
   public Attributes addOrModify(Name name, Attributes attributes)
         throws RepositoryException {

      // TODO: Make sure the attribute values are assigned atomically.
      Attributes oldAttributes = _nameToAttributes.get(name);
      // An existing entry keeps its index membership, so only the primary map is updated with the
      // joined attributes.
      if (oldAttributes != null) { 
         Attributes joinedAttributes = joinOldAttributesToNewAttributes(oldAttributes, attributes);
         _nameToAttributes.put(name, joinedAttributes);
         return joinedAttributes;
      }
      
      // A new name must also be indexed, or object class searches and counts would miss it.
      _nameToAttributes.put(name, attributes);

      // Index by object class.
      synchronized (_objClassToNames) {
         Set<Name> objClassNames = _objClassToNames.get(name.getObjClass());
         if (objClassNames == null) {
            objClassNames = new HashSet<Name>();
            _objClassToNames.put(name.getObjClass(), objClassNames);
         }
         objClassNames.add(name);
      }
      return attributes;
   }

   @Override
   public Attributes modify(Name name, Attributes attributes) throws NameNotFoundRepositoryException,
         RepositoryException {
      Attributes oldAttributes = _nameToAttributes.get(name);
      // The index needs no change, since the name and its object class are the same.
      if (oldAttributes != null) {
         Attributes joinedAttributes = joinOldAttributesToNewAttributes(oldAttributes, attributes);
         _nameToAttributes.put(name, joinedAttributes);
         return joinedAttributes;
      }
      else throw new NameNotFoundRepositoryException("Name doesn't exist", name);
   }

   @Override
   public Collection<SearchResult> search(Name[] matchingNames,
         Attributes matchingAttributes, String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException {
      Map<Name, Attributes> matchedNameToAttributes;
      // Candidate selection has three paths. Explicitly named entries are taken in the given
      // order, and unknown names are skipped. An "ObjectClass" attribute uses the index. Otherwise
      // the live primary map itself is the candidate set. Any other matching attributes are then
      // checked by the inherited filterMatchedNames.
      if (!Util.isNullOrEmpty(matchingNames)) {
         matchedNameToAttributes = new LinkedHashMap<Name, Attributes>();
         for (Name matchingName : matchingNames) {
            Attributes attributes = _nameToAttributes.get(matchingName);
            if (attributes != null) {
               matchedNameToAttributes.put(matchingName, attributes);
            }
         }
      } else if (matchingAttributes != null && matchingAttributes.get("ObjectClass") != null) {
         // Index by object class.
         matchedNameToAttributes = new LinkedHashMap<Name, Attributes>();
         String objClass = matchingAttributes.get("ObjectClass").getValue();
         synchronized (_objClassToNames) {
            Set<Name> objClassNames = _objClassToNames.get(objClass);
            if (objClassNames != null) {
               for (Name objClassName : objClassNames) {
                  Attributes attributes = _nameToAttributes.get(objClassName);
                  if (attributes != null) {
                     matchedNameToAttributes.put(objClassName, attributes);
                  }
               }
            }
         }
      } else {
         matchedNameToAttributes = _nameToAttributes;
      }
      List<SearchResult> results =
            filterMatchedNames(matchedNameToAttributes, matchingAttributes, attributesToReturn);
      // Paging runs after filtering, so offset and maxResults count matching results only.
      results = paginateSearchResults(results, searchParameters);
      return results;
   }
   
   @Override
   public Collection<SearchResult> search(SearchPredicate searchPredeicate, String[] attributesToReturn,
         SearchParameters searchParameters) throws RepositoryException {

      // A null predicate gives an empty map and therefore no results.
      Map<Name, Attributes> matchedNameToAttributes = searchByFilter(searchPredeicate);
      List<SearchResult> searchResults = buildSearchResults(matchedNameToAttributes, attributesToReturn);
      searchResults = paginateSearchResults(searchResults, searchParameters);
      return searchResults;
   }

   @Override
   public Collection<SearchResult> searchByRange(Name firstEntryInRange,
         Name lastEntryInRange, Attributes matchingAttributes, String[] attributesToReturn,
         Comparator<Name> entryNameComparator) throws RepositoryException {
      // Gathers every match through the unnamed search with SearchParameters.EMPTY, then keeps
      // entries the inherited isEntryInRange accepts. The order of the preliminary results is kept
      // and no sort is applied.
      Collection<SearchResult> preliminaryResults =
            search(null, matchingAttributes, attributesToReturn, SearchParameters.EMPTY);
      Collection<SearchResult> finalResults = new ArrayList<SearchResult>();
      for (SearchResult preliminaryResult : preliminaryResults) {
         if (isEntryInRange(preliminaryResult.getName(), firstEntryInRange, lastEntryInRange,
               entryNameComparator)) {
            finalResults.add(preliminaryResult);
         }
      }
      return finalResults;
   }

   @Override
   public long getSearchResultsCount(String matchingObjClassAttribute) throws RepositoryException
   {
      // Reads the index set's size. Unknown classes count as zero, and sets emptied by delete also
      // report zero.
      Set<Name> matchingNames = _objClassToNames.get(matchingObjClassAttribute);
      return matchingNames == null ? 0 : matchingNames.size();
   }

   @Override
   public void delete(Name[] names, boolean skipMissing) throws RepositoryException {
      // TODO: Check if deleting is really atomic.
      for (Name name : names) {
         boolean isPresent = _nameToAttributes.get(name) != null;
         if (!isPresent && !skipMissing) {
            throw new NameNotFoundRepositoryException("Name not found", name);
         }
      }
      // Removes each name from both maps. Names absent with skipMissing true are harmless no-ops.
      for (Name name : names) {
         _nameToAttributes.remove(name);
         // Remove index by object class.
         synchronized (_objClassToNames) {
            Set<Name> objClassNames = _objClassToNames.get(name.getObjClass());
            if (objClassNames != null) {
               objClassNames.remove(name);
            }
         }
      }
   }
   
   /**
    * Listener registration is ignored here.
    */
   @Override
   public void registerListeners(List<RepositoryListener> listeners) {
      //no implementation
   }

   @Override
   public void clear() {
      _nameToAttributes.clear();
      _objClassToNames.clear();
   }
   
   /**
    * A null attributesToReturn passes a null filter set to the inherited filterMatchedAttributes.
    * Results follow the map's iteration order.
    */
   private List<SearchResult> buildSearchResults(Map<Name, Attributes> nameToAttributes, String[] attributesToReturn) {
      Set<String> attributesToFilter = null;
      if (attributesToReturn != null) {
         attributesToFilter = new HashSet<String>(Arrays.asList(attributesToReturn));
      }

      List<SearchResult> results = new ArrayList<SearchResult>(nameToAttributes.size());
      for (Map.Entry<Name, Attributes> entry : nameToAttributes.entrySet())
      {
         Name name = entry.getKey();
         Attributes attributes = entry.getValue();
         Attributes filteredAttributes = filterMatchedAttributes(attributes, attributesToFilter);
         SearchResult searchResult = new SearchResultImpl(name, filteredAttributes);
         results.add(searchResult);
      }
      return results;
   }

   /**
    * Null or non-positive values mean offset 0 and no limit. For example, 10 results with offset 3
    * and maxResults 4 give start 3 and end min(10, 7) = 7, so items 3 to 6. Offset 15 clamps start
    * to 10 and returns an empty list. The result is a subList view backed by the given list.
    */
   private static List<SearchResult> paginateSearchResults(List<SearchResult> searchResults, SearchParameters searchParameters) {
      Integer maxResults = searchParameters.getMaxResults();
      Integer offset = searchParameters.getOffset();

      maxResults = (maxResults != null) && (maxResults > 0) ? maxResults : 0;
      offset = (offset != null) && (offset > 0) ? offset : 0;

      int startIndex = offset < searchResults.size() ? offset : searchResults.size();
      int endIndex = searchResults.size();

      if (maxResults > 0) {
         endIndex = Math.min(endIndex, startIndex + maxResults);
      }

      return searchResults.subList(startIndex, endIndex);
   }
   
   private Map<Name, Attributes> searchByFilter(SearchPredicate searchPredicate)
   {
      if (searchPredicate == null)
      {
         return Collections.emptyMap();
      }
      
      return filterBySearchPredicate(searchPredicate);  
   } 
   
   /**
    * EQUALS and NOT_EQUALS are leaves evaluated directly. Any other operator is treated as a
    * composite whose left and right predicates are evaluated recursively and then combined.
    */
   private Map<Name, Attributes> filterBySearchPredicate(SearchPredicate searchPredicate)
   {
      Map<Name, Attributes> matchedNamesToAttributes = null;
      SearchPredicate.Operator operator = searchPredicate.getOperator();
      if (!(SearchPredicate.Operator.EQUALS.equals(operator) || SearchPredicate.Operator.NOT_EQUALS.equals(operator)))
      {
         Map<Name, Attributes> filteredEntriesForLeftPredicate = 
               filterBySearchPredicate((SearchPredicate)searchPredicate.getLeftPredicate());
         Map<Name, Attributes> filteredEntriesForRightPredicate = 
               filterBySearchPredicate((SearchPredicate)searchPredicate.getRightPredicate());
         
         matchedNamesToAttributes = applyBooleanOperatorOnFilteredEntries(filteredEntriesForLeftPredicate,
               filteredEntriesForRightPredicate, operator);
      }
      else
      {
         matchedNamesToAttributes = filterEntriesByEqaulity(searchPredicate);
      } 
      
      return matchedNamesToAttributes;
   }

   private Map<Name, Attributes> applyBooleanOperatorOnFilteredEntries(
         Map<Name, Attributes> filteredEntriesForLeftPredicate,
         Map<Name, Attributes> filteredEntriesForRightPredicate, SearchPredicate.Operator operator) {
      
      // Copies the left map so neither input is changed. AND keeps names present on both sides,
      // and OR adds the right side's names. Any other operator stops with an AssertionError. The
      // result is a HashMap, so no order is kept.
      Map<Name, Attributes> matchedNameToAttributes = new HashMap<Name, Attributes>(filteredEntriesForLeftPredicate);
      if (SearchPredicate.Operator.AND.equals(operator)) {
         matchedNameToAttributes.keySet().retainAll(filteredEntriesForRightPredicate.keySet());
      } else if (SearchPredicate.Operator.OR.equals(operator)) {
         matchedNameToAttributes.putAll(filteredEntriesForRightPredicate);
      } else {
         throw new AssertionError("Unrecognized boolean operator of type: " + operator);
      }
      return matchedNameToAttributes;
   }
   
   /**
    * For a leaf, the left predicate holds the key (SearchPredicate.Property.ID or an attribute id)
    * and the right predicate holds the expected value. Each call scans every stored entry once.
    */
   private Map<Name, Attributes> filterEntriesByEqaulity(SearchPredicate searchPredicate) {
      boolean isEqualsOperation = SearchPredicate.Operator.EQUALS.equals(searchPredicate.getOperator());
      Map<Name, Attributes> matchedNameToAttributes = new HashMap<Name, Attributes>();

      /*
       * This search iterates over all entries for each equality predicate.
       */
      for (Map.Entry<Name, Attributes> nameToAttributesEntry : _nameToAttributes.entrySet())
      {
         Object expectedAttributeKey = searchPredicate.getLeftPredicate();
         Object expectedAttributeValue = searchPredicate.getRightPredicate();
         boolean isEqualityConditionSatisfied = false;
         
         // For the ID property, the expected value is compared with the entry's "objClass_objId"
         // string, in the same format FileSystemRepositoryImpl uses for names.
         if (SearchPredicate.Property.ID.equals(expectedAttributeKey))
         {
            Name entryName = nameToAttributesEntry.getKey();
            String entryId = entryName.getObjClass() + "_" + entryName.getObjId();
            isEqualityConditionSatisfied = expectedAttributeValue.equals(entryId);
         }
         else
         {
            Attributes entryAttributes = nameToAttributesEntry.getValue();
            isEqualityConditionSatisfied = checkEntryAttributesMatchSearchPredciate(entryAttributes,
                  (String) expectedAttributeKey, expectedAttributeValue, isEqualsOperation);
         }
         
         if (isEqualityConditionSatisfied)
         {
            matchedNameToAttributes.put(nameToAttributesEntry.getKey(),
                  nameToAttributesEntry.getValue());
         }
      }
      return matchedNameToAttributes;
   }


   private boolean checkEntryAttributesMatchSearchPredciate(Attributes entryAttributes, String expectedAttributeKey,
         Object expectedAttributeValue, boolean isEqualsOperation) {
      
      Attribute entryAttributeForExpectedKey = entryAttributes.get(expectedAttributeKey);
      // A missing attribute is passed on as a null value, which isEqualityConditionSatisfied
      // treats as absent.
      String entryAttributeValue = null;
      if (entryAttributeForExpectedKey != null)
      {
         entryAttributeValue = entryAttributeForExpectedKey.getValue();
      }
      
      boolean isEqualityConditionSatisfied = isEqualityConditionSatisfied(expectedAttributeValue, entryAttributeValue, isEqualsOperation);
      return isEqualityConditionSatisfied;
   }

   private boolean isEqualityConditionSatisfied(
         Object expectedAttributeValue, String entryAttributeValue, boolean isEqualsOperation)
   {
      // EQUALS with ANY_VALUE means the attribute is present, and EQUALS with a value means an
      // exact match. NOT_EQUALS with ANY_VALUE means the attribute is absent, and NOT_EQUALS with
      // a value means any other value or none. For example, an entry without "State" fails EQUALS
      // "Active" but passes NOT_EQUALS "Active".
      boolean isEqualityConditionSatisfied = false;
      
      if (isEqualsOperation)
      {
         if (SearchPredicate.Value.ANY_VALUE.equals(expectedAttributeValue))
         {
            isEqualityConditionSatisfied = entryAttributeValue != null;
         }
         else
         {
            isEqualityConditionSatisfied = expectedAttributeValue.equals(entryAttributeValue);
         }
      }
      else
      {
         if (SearchPredicate.Value.ANY_VALUE.equals(expectedAttributeValue))
         {
            isEqualityConditionSatisfied = entryAttributeValue == null;
         }
         else
         {
            isEqualityConditionSatisfied = !expectedAttributeValue.equals(entryAttributeValue);
         }
      }
      
      return isEqualityConditionSatisfied;
   }
}

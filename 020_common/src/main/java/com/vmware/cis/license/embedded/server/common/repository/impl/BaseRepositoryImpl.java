package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryListener;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Listener registration and attribute filtering are shared here; subclasses supply the actual
 * search and write operations.
 */
public abstract class BaseRepositoryImpl implements Repository {

   protected List<RepositoryListener> _listeners = new ArrayList<RepositoryListener>();

   public BaseRepositoryImpl() {

   }

   public void registerListeners(List<RepositoryListener> listeners) {
      _listeners.addAll(listeners);
   }

   public final Name buildName(String objClass, String objId) {
      return new NameImpl(objClass, objId);
   }

   public final Attributes buildAttributes() {
      return new AttributesImpl();
   }

   /**
    * Range search is unsupported by default; a subclass that offers it must override this method.
    */
   public Collection<SearchResult> searchByRange(Name firstEntryInRange,
                                                 Name lastEntryInRange,
                                                 Attributes matchingAttributes,
                                                 String[] attributesToReturn,
                                                 Comparator<Name> entryNameComparator)
                                                 throws RepositoryException
   {
      throw new UnsupportedOperationException("Operation not supported");
   }

   /**
    * The count is the size of a full search for the object class, so every matching entry is
    * fetched just to be counted.
    */
   public long getSearchResultsCount(String matchingObjClassAttribute) throws RepositoryException {
      Attributes matchingAttributes = buildAttributes();
      matchingAttributes.put("ObjectClass", matchingObjClassAttribute);

      //Fetch all entries of the object class with empty search parameters and count them
      Collection<SearchResult> searchResults =
         search(null, matchingAttributes, null, AssetsSearchParameters.EMPTY);

      return searchResults.size();
   }

   /*
    * Helper method to check if an entry is within a range
    */
   protected static <T> boolean isEntryInRange(T entry,
                                               T firstEntryInRange,
                                               T lastEntryInRange,
                                               Comparator<T> entryComparator)
   {
      // Both ends are inclusive. With a range of 2 to 5, both 2 and 5 count as inside.
      return entryComparator.compare(entry, firstEntryInRange) >= 0 &&
             entryComparator.compare(entry, lastEntryInRange) <= 0;
   }

   /*
    * Helper method to inform all listeners for add action
    */
   protected void onAdd(Name name) {
      // Nothing is sent when no listeners are registered.
      if (!Util.isNullOrEmpty(_listeners)) {
         for (RepositoryListener listener : _listeners) {
            listener.handleAdd(name);
         }
      }
   }

   /*
    * Helper method to inform all listeners for modify action
    */
   protected void onModify(Name name) {
      if (!Util.isNullOrEmpty(_listeners)) {
         for (RepositoryListener listener : _listeners) {
            listener.handleModify(name);
         }
      }
   }

   /*
    * Helper method to inform all listeners for delete action
    */
   protected void onDelete(Name[] names) {
      if (!Util.isNullOrEmpty(_listeners)) {
         // Every listener hears about one name before any listener hears about the next name.
         for (Name name : names) {
         for (RepositoryListener listener : _listeners) {
            listener.handleDelete(name);
            }
         }
      }
   }

   /*
    * Filter set of map of name to attributes.
    * Iterate over all results and for each result filter attributes which are
    * part of search filter and attributes which should be returned as part of
    * result set.
    */
   protected List<SearchResult> filterMatchedNames(Map<Name, Attributes> matchedNameToAttributes,
                                                         Attributes matchingAttributes,
                                                         String[] attributesToReturn)
   {
      List<SearchResult> results = new ArrayList<SearchResult>();
      // A null list of attributes to return means every attribute is kept, while an empty list
      // keeps none.
      HashSet<String> attributesToFilterFor = null;

      if (attributesToReturn != null) {
         attributesToFilterFor = new HashSet<String>(Arrays.asList(attributesToReturn));
      }

      // The output keeps the iteration order of the map it is given, so callers pass a
      // LinkedHashMap when order matters.
      for (Map.Entry<Name, Attributes> entry: matchedNameToAttributes.entrySet()) {
         Name name = entry.getKey();
         Attributes attributes = entry.getValue();

         // filter based on attributes belonging to search filter
         if (matchingAttributes != null) {
            //Only matches if all of match attributes passed in filter are
            //matched by attributes of object.
            boolean areAttributesMatched =
               checkObjectAtrributesMatchFilterAttributes(attributes, matchingAttributes);

            // Entries that fail the filter are left out completely instead of being returned with
            // no attributes.
            if (!areAttributesMatched) {
               continue;
            }
         }

         // filter response attributes
         final Attributes filteredAttributes =
            filterMatchedAttributes(attributes, attributesToFilterFor);
         SearchResult searchResult = new SearchResultImpl(name, filteredAttributes);
         results.add(searchResult);
      }

      return results;
   }

   /*
    * Filter set of attributes such that only matched attributes are returned in result.
    */
   protected Attributes filterMatchedAttributes(Attributes attributes,
                                                      Collection<String> attributesToFilterFor)
   {
      // With no list of ids, the same Attributes object is returned without a copy, so changing
      // the result changes the source.
      Attributes filteredAttributes = attributes;
      if (attributesToFilterFor != null) {
         filteredAttributes = new AttributesImpl();
         // An empty list of ids gives an empty Attributes object, not the full set.
         if (attributesToFilterFor.size() > 0) {
            for (Attribute attr : attributes.getAll()) {
               if (attributesToFilterFor.contains(attr.getId())) {
                  filteredAttributes.put(attr);
               }
            }
         }
      }

      return filteredAttributes;
   }

   /*
    * Helper to get all attributes of already added assets
    */
   protected Attributes getAttributes(Name name) throws RepositoryException {
      //fetch all attributes
      final Collection<SearchResult> results =
         search(new Name[] { name }, null, null, AssetsSearchParameters.EMPTY);

      // Returns null when the name is absent and also when the search gives more than one result.
      if (results == null || results.size() != 1) {
         return null;
      }

      final SearchResult result = results.iterator().next();
      return result.getAttributes();
   }

   /*
    * Helper to join old attributes to new attributes i.e.
    * all attributes which are there in new will be added to out and all of which are
    * not there in new will be copied from old.
    */
   protected Attributes joinOldAttributesToNewAttributes(Attributes oldAttributes, Attributes newAttributes) {
      // Values from the new set win. For example, old {a=1, b=2} joined with new {b=3} gives {a=1,
      // b=3}. The result is a fresh AttributesImpl rebuilt from ids and values.
      Attributes attributes = new AttributesImpl();

      for (Attribute attribute : newAttributes.getAll()) {
         attributes.put(attribute.getId(), attribute.getValue());
      }

      for (Attribute attribute : oldAttributes.getAll()) {
         if (newAttributes.get(attribute.getId()) == null) {
            attributes.put(attribute.getId(), attribute.getValue());
         }
      }

      return attributes;
   }

   private boolean checkObjectAtrributesMatchFilterAttributes(Attributes attributes,
                                                              Attributes matchingAttributes)
   {
      // An empty filter matches every object. An attribute the object lacks is passed to matches()
      // as null.
      boolean areAttributesMatched = true;
      for (Attribute matchingAttribute : matchingAttributes.getAll()) {
         Attribute attribute = attributes.get(matchingAttribute.getId());
         areAttributesMatched = matchingAttribute.matches(attribute);

         if (areAttributesMatched == false) {
            break;
         }
      }

      return areAttributesMatched;
   }
}

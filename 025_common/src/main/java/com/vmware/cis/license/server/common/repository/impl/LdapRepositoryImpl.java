/*
 * Stores repository objects as LDAP entries under one container DN and reads them back, using the
 * schema mapper to translate Names and Attributes to and from LDAP RDNs and attributes. Each
 * public operation borrows a client stub from the provider and returns it in a finally block.
 * Write operations borrow through a path that first creates the container entry when that is
 * configured. Reads go through searchInt, which either runs one unpaged subtree search or turns
 * offset and maxResults into page indices for a paged search and slices the wanted entries out of
 * the returned pages. Found entries become SearchResults through the mapper, the LDAP messages are
 * closed after parsing, and the base class hooks onAdd, onModify and onDelete run only after a
 * successful write.
 */
package com.vmware.cis.license.server.common.repository.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.FilterBuilder;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.embedded.server.common.repository.impl.BaseRepositoryImpl;
import com.vmware.cis.license.embedded.server.common.repository.impl.SearchResultImpl;
import com.vmware.cis.license.server.common.ldap.ContainerEntry;
import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.cis.license.server.common.ldap.LdapUtil;
import com.vmware.cis.license.server.common.provider.ClientStubProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.identity.interop.ldap.AlreadyExistsLdapException;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapException;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.LdapValue;
import com.vmware.identity.interop.ldap.NoSuchObjectLdapException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state: every field is configuration set in a constructor, and each stub is
 * borrowed and returned within a single public call.
 */
public class LdapRepositoryImpl extends BaseRepositoryImpl implements Repository {
   /**
    * Lower bound for the LDAP page size. A smaller requested limit still fetches pages of this
    * size, and searchInt then slices the wanted entries out of them.
    */
   private static final int MINIMUM_PAGE_SIZE = 200;

   /**
    * Cap on maxResults for offset or limit searches. A request for 3000 results is cut to 2500,
    * and 2500 then also becomes the page size.
    */
   private static final int DEFAULT_SEARCH_MAX_RESULTS = 2500;

   private final static Log _log = LogFactory.getLog(LdapRepositoryImpl.class);

   private final ClientStubProvider<LdapClientStub, Void> _ldapClientStubProvider;

   private final LdapSchemaRepositoryMapper _ldapSchemaRepositoryMapper;

   private final ContainerEntry _repositoryContainerEntry;

   /**
    * When false, write operations assume the container DN already exists and never try to add it.
    */
   private final boolean _createRepositoryContainerEntryIfNeeded;

   /**
    * Set only by the constructors and read only in searchInt to choose the page size.
    */
   private int _minimumPageSize;

   private int _defaultSearchMaxResults;

   /**
    * Uses the 200 and 2500 defaults for the page size floor and the result cap.
    */
   public LdapRepositoryImpl(
         ClientStubProvider<LdapClientStub, Void> ldapClientStubProvider,
         LdapSchemaRepositoryMapper ldapSchemaRepositoryMapper,
         ContainerEntry repositoryContainerEntry,
         boolean createRepositoryContainerEntryIfNeeded) {
      _ldapClientStubProvider = ldapClientStubProvider;
      _ldapSchemaRepositoryMapper = ldapSchemaRepositoryMapper;
      _repositoryContainerEntry = repositoryContainerEntry;
      _createRepositoryContainerEntryIfNeeded = createRepositoryContainerEntryIfNeeded;

      _minimumPageSize = MINIMUM_PAGE_SIZE;
      _defaultSearchMaxResults = DEFAULT_SEARCH_MAX_RESULTS;
   }

   /**
    * Package-private variant that takes the page size floor and result cap directly. For example,
    * minimumPageSize 2 makes a search with maxResults 1 fetch pages of two entries.
    */
   LdapRepositoryImpl(
         ClientStubProvider<LdapClientStub, Void> ldapClientStubProvider,
         LdapSchemaRepositoryMapper ldapSchemaRepositoryMapper,
         ContainerEntry repositoryContainerEntry,
         boolean createRepositoryContainerEntryIfNeeded,
         int minimumPageSize, int defaultSearchMaxResults) {
      _ldapClientStubProvider = ldapClientStubProvider;
      _ldapSchemaRepositoryMapper = ldapSchemaRepositoryMapper;
      _repositoryContainerEntry = repositoryContainerEntry;
      _createRepositoryContainerEntryIfNeeded = createRepositoryContainerEntryIfNeeded;
      _minimumPageSize = minimumPageSize;
      _defaultSearchMaxResults = defaultSearchMaxResults;
   }

   public void add(Name name, Attributes attributes)
         throws NameAlreadyExistsRepositoryException, RepositoryException {
      // The write borrow also creates the container entry when configured, so an add can succeed
      // against an empty directory.
      LdapClientStub ldapClientStub = borrowLdapClientStubForWrite();
      try {
         add(ldapClientStub, name, attributes);
      } finally {
         // Runs in finally so the stub goes back to the provider even when the add throws.
         returnLdapClientStub(ldapClientStub);
      }
   }

   public Attributes addOrModify(Name name, Attributes attributes)
         throws RepositoryException {
      LdapClientStub ldapClientStub = borrowLdapClientStubForWrite();
      try {
         // Reads the current attributes and then adds or modifies on the same stub; the returned
         // Attributes are the new ones for an add or the joined set for a modify.
         Attributes resultAttributes = addOrModify(ldapClientStub, name,
               attributes);
         return resultAttributes;
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   public Attributes modify(Name name, Attributes attributes)
         throws NameNotFoundRepositoryException, RepositoryException {
      // A name with no entry raises NameNotFoundRepositoryException instead of being created.
      LdapClientStub ldapClientStub = borrowLdapClientStubForWrite();
      try {
         Attributes resultAttributes = modify(ldapClientStub, name,
               attributes);
         return resultAttributes;
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   public Collection<SearchResult> search(Name[] matchingNames,
         Attributes matchingAttributes, String[] attributesToReturn,
         SearchParameters searchParameters) throws RepositoryException {
      // Searches use the read borrow, which never creates the container; if the container is
      // absent, the search yields an empty collection.
      LdapClientStub ldapClientStub = borrowLdapClientStubForRead();
      try {
         // Turns the names and attribute values into an LDAP filter string through the mapper; the
         // same filter is used whether or not paging applies.
         String filter = LdapRepositoryUtil.buildFilter(matchingNames,
               matchingAttributes, _ldapSchemaRepositoryMapper);
         Collection<SearchResult> results = searchInt(ldapClientStub,
               filter, attributesToReturn,
               searchParameters);
         return results;
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   public Collection<SearchResult> search(SearchPredicate searchPredciate,
         String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException {
      LdapClientStub ldapClientStub = borrowLdapClientStubForRead();
      try {
         // A new builder for each call, so predicates from separate searches never mix.
         FilterBuilder filterBuilder = new LdapFilterBuilder(_ldapSchemaRepositoryMapper);
         if (searchPredciate != null) {
            filterBuilder.withPredicate(searchPredciate);
         }
         else {
            // No predicate given: match every object that has an objectClass
            filterBuilder.withPredicate(createObjectClassSearchPredicate());
         }
         String filter = filterBuilder.build();
         Collection<SearchResult> results = searchInt(ldapClientStub,
               filter, attributesToReturn, searchParameters);
         return results;
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   public void delete(Name[] names, boolean skipMissing)
         throws RepositoryException {
      // Null or empty input returns before any stub is borrowed or any container is created.
      if (Util.isNullOrEmpty(names)) {
         return;
      }

      if (!skipMissing) {
         // Runs its own search on its own stub before the write stub is borrowed. A missing name
         // therefore throws NameNotFoundRepositoryException and nothing is deleted.
         validateNamesExist(names);
      }

      LdapClientStub ldapClientStub = borrowLdapClientStubForWrite();
      try {
         // When skipMissing is true, names with no entry are simply passed over inside the loop.
         delete(ldapClientStub, names);
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   public void clear() throws RepositoryException {
      // Borrowed for read so that clearing does not first create the container it is about to
      // delete.
      LdapClientStub ldapClientStub = borrowLdapClientStubForRead();
      try {
         deleteRepositoryContainerEntryIfPresent(ldapClientStub);
      } finally {
         returnLdapClientStub(ldapClientStub);
      }
   }

   private LdapClientStub borrowLdapClientStubForRead()
         throws RepositoryException {
      try {
         // NO_CONTEXT is the only context this class uses, both to borrow and to return stubs.
         LdapClientStub ldapClientStub = _ldapClientStubProvider
               .borrowStub(ClientStubProvider.NO_CONTEXT);
         return ldapClientStub;
      } catch (ClientStubProviderException e) {
         // Provider failures are wrapped, so callers see only RepositoryException.
         throw new RepositoryException("Unable to obtain ldap connection: ", e);
      }
   }

   private LdapClientStub borrowLdapClientStubForWrite()
         throws RepositoryException {
      try {
         LdapClientStub ldapClientStub = _ldapClientStubProvider
               .borrowStub(ClientStubProvider.NO_CONTEXT);
         try {
            // Runs on every write borrow. When the container already exists, the add fails with
            // AlreadyExistsLdapException and that is ignored.
            addRepositoryContainerEntryIfNotPresent(ldapClientStub);
         } catch (RepositoryException e) {
            // Hands the stub back before rethrowing, because the caller never receives it and its
            // finally cannot return it.
            returnLdapClientStub(ldapClientStub);
            throw e;
         }
         return ldapClientStub;
      } catch (ClientStubProviderException e) {
         throw new RepositoryException("Unable to obtain ldap connection: ", e);
      }
   }

   private void returnLdapClientStub(LdapClientStub ldapClientStub)
         throws RepositoryException {
      try {
         _ldapClientStubProvider.returnStub(ClientStubProvider.NO_CONTEXT,
               ldapClientStub);
      } catch (ClientStubProviderException e) {
         throw new RepositoryException("Unable to return ldap connection: ", e);
      }
   }

   private void addRepositoryContainerEntryIfNotPresent(
         LdapClientStub ldapClientStub) throws RepositoryException {
      if (!_createRepositoryContainerEntryIfNeeded) {
         return;
      }

      // The container is created with just two attributes, objectClass and its RDN attribute, and
      // both values come from the ContainerEntry.
      LdapMod objectClassAttribute = new LdapMod(LdapMod.LdapModOperation.ADD,
            "objectClass",
            _repositoryContainerEntry.getObjectClassAttributeValue());

      LdapMod rdnAttribute = new LdapMod(LdapMod.LdapModOperation.ADD,
            _repositoryContainerEntry.getRdnAttributeName(),
            _repositoryContainerEntry.getRdnAttributeValue());
      try {
         ldapClientStub.getLdapService().addObject(
               _repositoryContainerEntry.getDn(), new LdapMod[] {
                     objectClassAttribute, rdnAttribute });
      } catch (AlreadyExistsLdapException e) {
         // Ignore.
      } catch (LdapException e) {
         // Any other LDAP failure ends the write borrow, which returns the stub and rethrows.
         throw new RepositoryException("Unable to create container entry:", e);
      }
   }

   private void deleteRepositoryContainerEntryIfPresent(
         LdapClientStub ldapClientStub) throws RepositoryException {
      String dn = _repositoryContainerEntry.getDn();
      try {
         // Removes the container together with every entry beneath it, so clear wipes all
         // repository objects in one call.
         ldapClientStub.getLdapService().deleteObjectTree(dn);
      } catch (NoSuchObjectLdapException e) {
         // Ignore it since the object doesn't exist.
      } catch (LdapException e) {
         throw new RepositoryException("Unable to delete container entry:", e);
      }
   }

   private void add(LdapClientStub ldapClientStub, Name name,
         Attributes attributes) throws NameAlreadyExistsRepositoryException,
         RepositoryException {
      try {
         addInt(ldapClientStub, name, attributes);
      } catch (AlreadyExistsLdapException e) {
         // AlreadyExistsLdapException is caught ahead of the general LdapException so the caller
         // gets the name-specific exception carrying the offending Name.
         throw new NameAlreadyExistsRepositoryException("Name already exists",
               name);
      } catch (LdapException e) {
         throw new RepositoryException(e);
      }
   }

   private Attributes addOrModify(LdapClientStub ldapClientStub, Name name,
         Attributes attributes) throws RepositoryException {
      // First, get old attributes if any (null otherwise)
      Attributes oldAttributes = getAttributes(ldapClientStub, name);

      // Existence is decided by getAttributes, which counts the name as present only when exactly
      // one entry matches.
      if (oldAttributes == null) {
         // There were no such attributes, add new ones
         try {
            // Any LDAP failure here, an already-existing entry included, surfaces as a plain
            // RepositoryException, not NameAlreadyExistsRepositoryException.
            addInt(ldapClientStub, name, attributes);
            // Nothing to join with, so the new attributes are the result
            return attributes;
         } catch (LdapException e) {
            throw new RepositoryException(e);
         }
      } else {
         // There were old attributes, modify them
         try {
            // The old attributes are passed along so modifyInt can derive the LDAP modifications
            // from both sets and return the joined result.
            Attributes resultAttributes = modifyInt(ldapClientStub, name,
                  oldAttributes, attributes);
            return resultAttributes;
         } catch (LdapException e) {
            throw new RepositoryException(e);
         }
      }
   }

   private Attributes modify(LdapClientStub ldapClientStub, Name name,
         Attributes attributes) throws NameNotFoundRepositoryException,
         RepositoryException {
      Attributes oldAttributes = getAttributes(ldapClientStub, name);
      if (oldAttributes != null) {
         try {
            Attributes resultAttributes = modifyInt(ldapClientStub, name,
                  oldAttributes, attributes);
            return resultAttributes;
         } catch (LdapException e) {
            throw new RepositoryException(e);
         }
      } else {
         // Raised only after the lookup, so no modification is attempted for a name with no entry.
         throw new NameNotFoundRepositoryException("Name doesn't exist", name);
      }
   }

   private void addInt(LdapClientStub ldapClientStub, Name name,
         Attributes attributes) throws LdapException {
      // The DN is the mapper's RDN for the name, placed directly under the container DN.
      String dn = getDn(name);
      List<LdapMod> ldapMods = LdapRepositoryUtil.getLdapAttributesForAdd(
            attributes, _ldapSchemaRepositoryMapper);
      // Modifications derived from the Name alone are appended to those built from the attributes.
      // getLdapAttributesForAdd must return a mutable list for this addAll to work.
      Collection<LdapMod> specialLdapMods = LdapRepositoryUtil
            .getSpecialLdapAttributesForAdd(name, _ldapSchemaRepositoryMapper);
      ldapMods.addAll(specialLdapMods);

      if (_log.isDebugEnabled()) {
         _log.debug("Adding dn: " + dn + ", attributes: "
               + LdapUtil.dumpLdapMods(ldapMods));
      }
      // onAdd runs only after addObject succeeds; a thrown LdapException skips it.
      ldapClientStub.getLdapService().addObject(dn, ldapMods);
      onAdd(name);
   }

   private Attributes modifyInt(LdapClientStub ldapClientStub, Name name,
         Attributes oldAttributes, Attributes newAttributes)
         throws LdapException {
      String dn = getDn(name);
      // Both old and new attributes go to the util so it can build the modification list for the
      // server.
      List<LdapMod> ldapMods = LdapRepositoryUtil.getLdapAttributesForModify(
            oldAttributes, newAttributes, _ldapSchemaRepositoryMapper);

      if (_log.isDebugEnabled()) {
         _log.debug("Modifying dn: " + dn + ",\n attributes: \n"
               + LdapUtil.dumpLdapMods(ldapMods));
      }

      // The joined attributes are computed and onModify is called only after the server accepts
      // the modifications, so a failed modify triggers neither.
      ldapClientStub.getLdapService().modifyObject(dn, ldapMods);
      Attributes joinedAttributes = joinOldAttributesToNewAttributes(
            oldAttributes, newAttributes);
      onModify(name);
      return joinedAttributes;
   }

   private Collection<SearchResult> searchInt(
         LdapClientStub ldapClientStub, String filter,
         String[] attributesToReturn, SearchParameters searchParameters)
         throws RepositoryException {
      Integer offset = searchParameters.getOffset();
      Integer maxResults = searchParameters.getMaxResults();

      // With neither offset nor limit set, the whole subtree is fetched in one unpaged search and
      // the 2500 cap does not apply.
      if (offset == null && maxResults == null) {
         return searchAll(ldapClientStub, filter, attributesToReturn);
      } else if (Util.isNotNullAndNegative(offset)
            || Util.isNotNullAndNotPositive(maxResults)) {
         // A negative offset, or a zero or negative maxResults, yields an empty result without
         // contacting the server.
         return Collections.emptyList();
      }

      // A null offset means starting at the first entry.
      offset = offset != null ? offset : 0;

      // Cap maxResults at _defaultSearchMaxResults
      maxResults = maxResults != null && maxResults < _defaultSearchMaxResults ? maxResults
            : _defaultSearchMaxResults;

      // The page size is never smaller than _minimumPageSize
      Integer pageSize = maxResults >= _minimumPageSize ? maxResults
            : _minimumPageSize;

      // Convert offset and max results values to page offsets to be used by the ldap
      // paged search.
      Integer startPageIndex = offset / pageSize;
      // Example: offset 450 and maxResults 100 give pageSize 200 (the floor), startPageIndex 450 /
      // 200 = 2 and indexInStartPage 450 % 200 = 50.
      Integer indexInStartPage = offset % pageSize;

      // The applicable range goes from the offset index in the start page to the last
      // element index in the end page.
      Integer lastElementIndex = offset + maxResults - 1;
      // Continuing the example: lastElementIndex 549 gives endPageIndex 2 and indexInEndPage 149,
      // so entries 50 to 149 of page 2 are returned. With offset 150 instead, the range runs from
      // index 150 of page 0 to index 49 of page 1.
      Integer endPageIndex = (lastElementIndex) / pageSize;
      Integer indexInEndPage = lastElementIndex % pageSize;

      return searchInPages(ldapClientStub, filter, attributesToReturn,
            startPageIndex, indexInStartPage, endPageIndex, indexInEndPage,
            pageSize);
   }

   private Collection<SearchResult> searchInPages(LdapClientStub ldapClientStub,
         String filter, String[] attributesToReturn,
         Integer startPageIndex, Integer indexInStartPage,
         Integer endPageIndex, Integer indexInEndPage, Integer pageSize)
         throws RepositoryException {
      if (_log.isDebugEnabled()) {
         _log.debug("Searching using filter: " + filter);
      }

      // Stays null when the container is missing, and parsePagedResults turns that into an empty
      // collection.
      Collection<ILdapMessage> pagedLdapMessages = null;
      try {
         try {
            List<String> ldapAttributeNamesToReturn = _ldapSchemaRepositoryMapper
                  .getLdapAttributeNames(attributesToReturn);
            // Each returned message is treated as one page of at most pageSize entries, searched
            // over the container's whole subtree.
            pagedLdapMessages = ldapClientStub.getLdapService().paged_search(
                  _repositoryContainerEntry.getDn(),
                  LdapScope.SCOPE_SUBTREE, filter,
                  ldapAttributeNamesToReturn, pageSize);
         } catch (NoSuchObjectLdapException e) {
            // Ignore if search ldap object does not exist
         }

         // Parsing happens inside the try so the entries are read before the finally closes the
         // messages.
         Collection<SearchResult> searchResults = parsePagedResults(
               pagedLdapMessages, startPageIndex, indexInStartPage,
               endPageIndex, indexInEndPage);
         return searchResults;
      } catch (LdapException e) {
         throw new RepositoryException(e);
      } finally {
         if (pagedLdapMessages != null) {
            // Close all active connections in the paged ldap messages
            closeLdapMessagesConnections(pagedLdapMessages);
         }
      }
   }

   private Collection<SearchResult> searchAll(LdapClientStub ldapClientStub,
         String filter, String[] attributesToReturn)
         throws RepositoryException {
      if (_log.isDebugEnabled()) {
         _log.debug("Searching using filter: " + filter);
      }

      // Stays null when the container is missing, and parseSingleMessage then returns an empty
      // list.
      ILdapMessage ldapMessage = null;
      try {
         try {
            List<String> ldapAttributeNamesToReturn = _ldapSchemaRepositoryMapper
                  .getLdapAttributeNames(attributesToReturn);
            ldapMessage = ldapClientStub.getLdapService().search(
                  _repositoryContainerEntry.getDn(),
                  LdapScope.SCOPE_SUBTREE, filter,
                  ldapAttributeNamesToReturn, false);
         } catch (NoSuchObjectLdapException ignore) {
            // Ignore if search ldap object does not exist
         }

         // Parsing runs before the finally closes the message, so the entries are read while it is
         // still open.
         return parseSingleMessage(ldapMessage);
      } catch (LdapException e) {
         throw new RepositoryException(e);
      } finally {
         if (ldapMessage != null) {
            // Close the connection held by the ldap message
            closeLdapMessagesConnections(Collections.singletonList(ldapMessage));
         }
      }
   }

   private void delete(LdapClientStub ldapClientStub, Name[] names)
         throws RepositoryException {
      // Deletes entries one at a time. A missing entry is skipped, but any other LDAP failure
      // stops the loop, so earlier names stay deleted and later ones stay untouched.
      for (Name name : names) {
         try
         {
            String dn = getDn(name);
            if (_log.isDebugEnabled())
            {
               _log.debug("Deleting dn: " + dn);
            }

            ldapClientStub.getLdapService().deleteObject(dn);
         }
         catch (NoSuchObjectLdapException e)
         {
            // Ignore it since it doesn't exist anyway.
         }
         catch (LdapException e)
         {
            throw new RepositoryException(e);
         }
      }

      // Receives the full array, names skipped as missing included, and is not reached when a
      // deletion fails.
      onDelete(names);
   }

   /**
    * Method which gets the ldap attributes for a given repository name.
    * @param name  repository name for which to get ldap attributes
    * @return attributes if any exist for the given name, null otherwise
    * @throws RepositoryException
    */
   private Attributes getAttributes(LdapClientStub ldapClientStub, Name name)
         throws RepositoryException
   {
      // A filter on this single name with no attribute conditions.
      String filter = LdapRepositoryUtil.buildFilter(
            new Name[] {
                  name
            }, null, _ldapSchemaRepositoryMapper);

      Collection<SearchResult> results = searchInt(ldapClientStub, filter,
            null, SearchParameters.EMPTY);
      // A result counts only when exactly one entry matches. Zero or several matches both give
      // null, which addOrModify and modify treat as the name not existing.
      if (results != null && results.size() == 1) {
         SearchResult result = results.iterator().next();
         return result.getAttributes();
      }
      return null;
   }

   private Collection<SearchResult> parsePagedResults(
         Collection<ILdapMessage> pagedLdapMessages, int startPageIndex,
         int indexInStartPage, int endPageIndex, int indexInEndPage)
         throws RepositoryException {
      // Also returns empty when the offset lies beyond the returned pages, for example
      // startPageIndex 3 when only three pages (indices 0 to 2) came back.
      if (pagedLdapMessages == null
            || startPageIndex >= pagedLdapMessages.size()) {
         return Collections.emptyList();
      }

      List<ILdapMessage> applicablePages = new ArrayList<ILdapMessage>();
      Iterator<ILdapMessage> pagedLdapMessagesIterator = pagedLdapMessages
            .iterator();

      // Collect the pages from startPageIndex up to endPageIndex
      int counter = 0;
      // Stops at endPageIndex or when the pages run out, whichever comes first, so a short result
      // set yields fewer pages instead of failing.
      while (counter <= endPageIndex && pagedLdapMessagesIterator.hasNext()) {
         ILdapMessage ldapMessage = pagedLdapMessagesIterator.next();
         if (counter >= startPageIndex) {
            applicablePages.add(ldapMessage);
         }
         ++counter;
      }

      // If the range spans several pages but only one page was returned, the page
      // holding the end index is missing. Extend indexInEndPage to the last entry of
      // the returned page so that its trailing entries are not filtered out.
      if (startPageIndex != endPageIndex && !applicablePages.isEmpty() &&
            applicablePages.size() == 1) {
         // Example: the range runs from index 150 of page 0 to index 49 of page 1, but only page 0
         // (200 entries) came back. indexInEndPage becomes 199, giving entries 150 to 199. Without
         // this, the single-page branch would call subList(150, 50), which throws.
         indexInEndPage = applicablePages.get(0).getEntries().length - 1;
      }

      return parseMessages(applicablePages, indexInStartPage, indexInEndPage);
   }

   private Collection<SearchResult> parseSingleMessage(ILdapMessage ldapMessage) throws RepositoryException {
      // A missing message, or one with no entries, yields an empty list.
      if (ldapMessage == null ||
            Util.isNullOrEmpty(ldapMessage.getEntries())) {
         return Collections.emptyList();
      }

      // Wraps the message as a one-page list with the full index range 0 to length minus 1, so the
      // paged parser is reused.
      return parseMessages(Arrays.asList(new ILdapMessage[] { ldapMessage }), 0,
            ldapMessage.getEntries().length - 1);
   }

   private Collection<SearchResult> parseMessages(List<ILdapMessage> applicablePages,
         int indexInStartPage, int indexInEndPage)
         throws RepositoryException {
      Collection<SearchResult> searchResults = new ArrayList<SearchResult>();
      if (applicablePages.isEmpty()) {
         return searchResults;
      }

      int pagesCount = applicablePages.size();
      List<ILdapEntry> allEntries = new ArrayList<ILdapEntry>();
      // With one page, both indices refer to the same page.
      if (pagesCount == 1) {
         // There is only one page, take the entries between both indices.
         ILdapEntry[] ldapEntries = applicablePages.get(0).getEntries();
         if (!Util.isNullOrEmpty(ldapEntries)) {
            List<ILdapEntry> pageEntries = Arrays.asList(ldapEntries);

            // Use min to keep both indices within the number of entries actually
            // returned in the page.
            int startIndex = Math.min(indexInStartPage, pageEntries.size());
            // Example: indexInStartPage 50 and indexInEndPage 149 on a page of 120 entries give
            // subList(50, 120), so the 70 available entries are returned.
            int endIndex = Math.min(indexInEndPage + 1,  // +1 to make sublist end index inclusive
                  pageEntries.size());
            allEntries.addAll(pageEntries.subList(startIndex, endIndex));
         }
      } else {
         // Pages are in order, so list positions 0 and pagesCount - 1 correspond to startPageIndex
         // and endPageIndex.
         for (int i = 0; i < pagesCount; ++i) {
            ILdapMessage currentPage = applicablePages.get(i);
            ILdapEntry[] ldapEntries = null;
            // Pages may be null; such pages are skipped.
            if (currentPage != null) {
               ldapEntries = currentPage.getEntries();
            }
            if (!Util.isNullOrEmpty(ldapEntries)) {
               List<ILdapEntry> pageEntries = Arrays.asList(ldapEntries);
               if (i == 0) {
                  // First page, filter out the elements which are below
                  // the calculated indexInStartPage starting index
                  allEntries.addAll(pageEntries.subList(indexInStartPage,
                        pageEntries.size()));
               } else if (i == pagesCount - 1) {
                  // Last page, filter out the elements which are above
                  // the calculated indexInEndPage end index. Use indexInEndPage + 1
                  // as sublist end index is exclusive.
                  allEntries.addAll(pageEntries.subList(0,
                        Math.min(indexInEndPage + 1, pageEntries.size())));
               } else {
                  // Middle pages are included as they are.
                  allEntries.addAll(pageEntries);
               }
            }
         }
      }

      if (_log.isDebugEnabled()) {
         // The dump is built only when debug logging is on, so its cost is not paid otherwise.
         LdapUtil.dumpLdapMessageToDebugLog(allEntries, _log, 20);
      }

      if (Util.isNullOrEmpty(allEntries)) {
         return searchResults;
      }

      for (ILdapEntry entry : allEntries) {
         // Null entries are skipped and produce no result.
         if (entry != null)
         {
            // A RepositoryException for a mandatory attribute that has no value aborts the whole
            // parse, and no partial results are returned.
            SearchResult searchResult = buildSearchResult(entry);
            searchResults.add(searchResult);
         }
         // Dereference the array member to aid garbage collection.
         int index = allEntries.indexOf(entry);
         allEntries.set(index, null);
      }

      return searchResults;
   }

   /**
    * Method which will convert ldap entry to repository search result
    * @param ldapEntry the ldap entry which values will be translated to repository
    * search result
    * @return the built repository search result
    * @throws RepositoryException if some or all of the ldap entry attributes are not
    * supported/found in the repository schema or their values cannot be retrieved.
    */
   private SearchResult buildSearchResult(ILdapEntry ldapEntry) throws RepositoryException {
      String dn = ldapEntry.getDN();

      // Only the RDN is used to recover the repository object class and id, so where the entry
      // sits in the subtree does not affect the Name.
      String rdn = LdapUtil.extractRdn(dn);
      Pair<String, String> repoObjectClassAndId =
            _ldapSchemaRepositoryMapper.getRepoObjClassAndId(rdn);
      Name name = buildName(repoObjectClassAndId.getFirst(),
            repoObjectClassAndId.getSecond());
      Attributes attributes = buildAttributes();
      String[] ldapAttributeNames = ldapEntry.getAttributeNames();
      if (!Util.isNullOrEmpty(ldapAttributeNames)) {
         for (String ldapAttributeName : ldapAttributeNames) {
            // Attributes the mapper marks as special are left out of the returned Attributes.
            if (!_ldapSchemaRepositoryMapper.isSpecialLdapAttribute(ldapAttributeName)) {
               Pair<String, String> repoAttribute = buildRepoAttribute(ldapAttributeName, ldapEntry);
               attributes.put(repoAttribute.getFirst(), repoAttribute.getSecond());
            }
         }
      }

      SearchResult searchResult = new SearchResultImpl(name, attributes);
      return searchResult;
   }

   private Pair<String, String> buildRepoAttribute(String ldapAttributeName, ILdapEntry ldapEntry)
         throws RepositoryException
   {
      String ldapAttributeValue;
      LdapValue[] ldapValues = ldapEntry.getAttributeValues(ldapAttributeName);
      // Only the first value is read; any further values of a multi-valued attribute are ignored.
      if (Util.isNullOrEmpty(ldapValues) ||
            ldapValues[0] == null)
      {
         boolean isOptionalAttribute = _ldapSchemaRepositoryMapper.
               isOptionalLdapAttribute(ldapAttributeName);

         if (_log.isWarnEnabled()) {
            _log.warn("Unable to retrieve attribute value for " + ldapAttributeName +
                  ", isOptional =" + isOptionalAttribute  + "\n" +
                  LdapUtil.dumpLdapEntry(ldapEntry));
         }

         // Determine if the attribute is optional or not, if it's mandatory throw
         // Otherwise pass empty value to the repository mapper
         if (!isOptionalAttribute) {
            throw new RepositoryException("Unable to retrieve attribute value for " +
                  ldapAttributeName);
         }
         else {
            ldapAttributeValue = null;
         }
      } else {
         ldapAttributeValue = ldapValues[0].getString();
      }

      // Pass the possibly null value, the mapper decides how to handle it.
      Pair<String, String> repoAttributes = _ldapSchemaRepositoryMapper
            .getRepoAttribute(ldapAttributeName, ldapAttributeValue);

      return repoAttributes;
   }

   /**
    * Method which will close all ldap connections from the passed ldap messages
    * @param ldapMessages the ldap messages holding connections
    */
   private void closeLdapMessagesConnections(Collection<ILdapMessage> ldapMessages) {
      Iterator<ILdapMessage> ldapMessagesIterator = ldapMessages.iterator();
      while (ldapMessagesIterator.hasNext()) {
         ILdapMessage ldapMessage = ldapMessagesIterator.next();
         ldapMessage.close();
      }
   }

   private void validateNamesExist(Name[] names) throws RepositoryException {
      // Look up all names at once
      Collection<SearchResult> results = search(names, null,
            new String[] {}, SearchParameters.EMPTY);
      // Results are keyed by Name, so the check depends on Name equality. The empty attribute list
      // asks for no attributes, because only presence matters here.
      Map<Name, SearchResult> nameToSearchResult = new HashMap<Name, SearchResult>();
      for (SearchResult result : results) {
         nameToSearchResult.put(result.getName(), result);
      }

      // Determine if all objects which need to exist actually exist
      for (Name name : names) {
         // The first name with no matching result throws NameNotFoundRepositoryException carrying
         // that name.
         SearchResult searchResult = nameToSearchResult.get(name);
         if (searchResult == null) {
            throw new NameNotFoundRepositoryException("Name not found", name);
         }
      }
   }

   private String getDn(Name name) {
      String rdn = getRdn(name);
      // The mapper's RDN is composed with the container DN, so every object written by this class
      // lives one level below the container.
      return LdapUtil.composeDn(rdn, _repositoryContainerEntry.getDn());
   }

   private String getRdn(Name name) {
      Pair<String, String> rdnAttribute = _ldapSchemaRepositoryMapper
            .getLdapRdnAttribute(name);
      String rdn = LdapUtil.composeRdn(rdnAttribute.getFirst(),
            rdnAttribute.getSecond());
      return rdn;
   }

   private static SearchPredicate createObjectClassSearchPredicate() {
      // Built again on each call and used only when search receives a null predicate.
      SearchPredicate objectClassSearchPredicate = new SearchPredicate(
            "objectClass",
            SearchPredicate.Value.ANY_VALUE, SearchPredicate.Operator.EQUALS);
      return objectClassSearchPredicate;
   }
}

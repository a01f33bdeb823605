/*
 * Exercises LdapRepositoryImpl against the directory of the running licence server, reached
 * through a pooled LDAP client-stub provider that takes its credentials from AFD. All tests share
 * the pool, which is destroyed once at the end. Each test gets a new repository over its own test
 * container and clears it first, so every test starts empty whatever ran before. One test walks
 * through add, duplicate add, modify, search by name, by predicate and with no predicate, delete
 * with and without ignoring missing names, and clear. The other checks how offset and max-results
 * are served across paged searches.
 */
package com.vmware.cis.license.server.common.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.server.common.afd.impl.AfdClientFactoryImpl;
import com.vmware.cis.license.server.common.ldap.ContainerEntry;
import com.vmware.cis.license.server.common.ldap.LdapEndpoint;
import com.vmware.cis.license.server.common.ldap.impl.AfdLdapAuthInfoProviderImpl;
import com.vmware.cis.license.server.common.ldap.impl.LdapClientStubFactoryImpl;
import com.vmware.cis.license.server.common.ldap.impl.LdapClientStubProviderObjectFactoryImpl;
import com.vmware.cis.license.server.common.provider.impl.PoolableClientStubProviderImpl;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.cis.license.server.core.management.dao.licstorage.impl.LdapSchemaRepositoryMapperImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence repository as license-common.xml builds it (machine account from AFD, 026's schema
 * mapper) against the LDAP stand-in.
 */
class LdapRepositoryImplTest {

   private static final String BASE_DN = "dc=vsphere,dc=local";
   /**
    * Entries sit directly under this container and are named cn=<objectClass>_<id>, as the direct
    * directory lookup in the first test shows.
    */
   private static final String CONTAINER_DN = "cn=LicenseServiceTest,cn=Services," + BASE_DN;

   private static InMemoryDirectoryServer _server;
   /**
    * A single pool of client stubs serves every repository the tests build; each test creates its
    * own repository on top of it.
    */
   private static PoolableClientStubProviderImpl<com.vmware.cis.license.server.common.ldap.LdapClientStub, Void> _stubs;
   private LdapRepositoryImpl _repo;

   @BeforeAll
   static void connect() throws Exception {
      // the directory and AFD machine account of the started licence service, beside its container
      _server = LicenseServer.get().standIns.getLdapServer();
      // The stubs connect to localhost on the directory's actual listen port. Their bind
      // credentials come from AFD on localhost, with the Domain Controllers unit of the same base
      // DN passed along.
      _stubs = new PoolableClientStubProviderImpl<>(new LdapClientStubProviderObjectFactoryImpl(
            new LdapClientStubFactoryImpl(), new LdapEndpoint("localhost", _server.getListenPort()),
            new AfdLdapAuthInfoProviderImpl(new AfdClientFactoryImpl("localhost"), "ou=Domain Controllers," + BASE_DN)));
   }

   @AfterAll
   static void disconnect() {
      _stubs.destroy();
   }

   @BeforeEach
   void newRepository() throws Exception {
      // Pages of at least 2 entries, at most 10 results per paged search.
      _repo = new LdapRepositoryImpl(_stubs, new LdapSchemaRepositoryMapperImpl(),
            new ContainerEntry("cn=Services," + BASE_DN, "vmwLicSvcContainer", "cn", "LicenseServiceTest"), true, 2, 10);
      // Clearing first removes entries left by an earlier test or an aborted run, which the exact
      // counts below depend on.
      _repo.clear();
   }

   @Test
   void addModifySearchDeleteAndClear() throws Exception {
      Name license = _repo.buildName("License", "lic_1");
      _repo.add(license, attributes("License", "Name", "first"));

      // A second add under an existing name fails instead of overwriting, so the entry still holds
      // "first" until the modify below.
      assertThrows(NameAlreadyExistsRepositoryException.class,
            () -> _repo.add(license, attributes("License", "Name", "again")));
      assertTrue(_server.getEntry("cn=License_lic_1," + CONTAINER_DN) != null);

      // modify returns the entry's attributes after the change, which is why the new value can be
      // read straight from its result.
      Attributes changed = _repo.modify(license, attributes("License", "Name", "second"));
      assertEquals("second", changed.get("Name").getValue());
      // The Asset entry does not exist yet, so addOrModify creates it; the unfiltered search below
      // then counts two entries.
      _repo.addOrModify(_repo.buildName("Asset", "a1"), attributes("Asset", "AssetScopeId", "scope-1"));

      Collection<SearchResult> found = _repo.search(new Name[] { license }, null, null, SearchParameters.EMPTY);
      assertEquals(1, found.size());
      SearchResult result = found.iterator().next();
      assertEquals(license, result.getName());
      assertEquals("second", result.getAttributes().get("Name").getValue());
      // The ObjectClass predicate matches only the Asset entry. A null predicate, on the next
      // line, returns both entries.
      assertEquals(1, _repo.search(new SearchPredicate("ObjectClass", "Asset", SearchPredicate.Operator.EQUALS),
            null, SearchParameters.EMPTY).size());
      assertEquals(2, _repo.search((SearchPredicate) null, null, SearchParameters.EMPTY).size());

      Name missing = _repo.buildName("License", "nope");
      assertThrows(NameNotFoundRepositoryException.class, () -> _repo.modify(missing, attributes("License", "Name", "x")));
      // With the ignore flag false, the one missing name makes the whole delete fail, and the next
      // line shows the existing licence was not removed either.
      assertThrows(NameNotFoundRepositoryException.class, () -> _repo.delete(new Name[] { license, missing }, false));
      assertEquals(1, _repo.search(new Name[] { license }, null, null, SearchParameters.EMPTY).size());

      // With the flag true, the missing name is skipped and the licence entry is deleted.
      _repo.delete(new Name[] { license, missing }, true);
      assertTrue(_repo.search(new Name[] { license }, null, null, SearchParameters.EMPTY).isEmpty());

      // an id with a non-ASCII letter is found
      Name accented = _repo.buildName("Asset", "\u00e42");
      _repo.add(accented, attributes("Asset", "AssetScopeId", "scope-2"));
      assertEquals(1, _repo.search(new Name[] { accented }, null, null, SearchParameters.EMPTY).size());

      _repo.clear();
      // clear removes the container entry itself, not only its children.
      assertNull(_server.getEntry(CONTAINER_DN));
      assertTrue(_repo.search((SearchPredicate) null, null, SearchParameters.EMPTY).isEmpty());
   }

   @Test
   void pagedSearchesCoverEveryEntryOnce() throws Exception {
      for (int i = 0; i < 5; i++) {
         _repo.add(_repo.buildName("Asset", "a" + i), attributes("Asset", "AssetScopeId", "scope-" + i));
      }
      // With max 10 and offset 0, all five entries come back in one call; their order is the
      // reference that the slices below are compared against.
      List<Name> all = names(_repo.search((SearchPredicate) null, null, params(0, 10)));
      assertEquals(5, new HashSet<>(all).size());
      // Pages of 3: offset 1 spans the first two pages, offset 3 starts on the second.
      assertEquals(all.subList(1, 4), names(_repo.search((SearchPredicate) null, null, params(1, 3))));
      // Offset 3 with max 3 over five entries returns only indices 3 and 4, because the result
      // stops at the end rather than padding.
      assertEquals(all.subList(3, 5), names(_repo.search((SearchPredicate) null, null, params(3, 3))));
      // Pages of 4: offset 2 ends on a second page that holds a single entry.
      assertEquals(all.subList(2, 5), names(_repo.search((SearchPredicate) null, null, params(2, 4))));
      // The cap of 10 applies when only an offset is given; past the end nothing is left.
      assertEquals(4, _repo.search((SearchPredicate) null, null, params(1, null)).size());
      // Offset 7 lies past the fifth entry, so the search returns an empty result rather than
      // failing.
      assertTrue(_repo.search((SearchPredicate) null, null, params(7, 2)).isEmpty());
   }

   /**
    * Builds attributes through the repository's own buildAttributes: an ObjectClass plus one named
    * attribute.
    */
   private Attributes attributes(String objectClass, String id, String value) {
      Attributes attributes = _repo.buildAttributes();
      attributes.put("ObjectClass", objectClass);
      attributes.put(id, value);
      return attributes;
   }

   private static List<Name> names(Collection<SearchResult> results) {
      List<Name> names = new ArrayList<>();
      results.forEach(r -> names.add(r.getName()));
      return names;
   }

   /**
    * A null offset or max is passed through unchanged, which is how params(1, null) exercises the
    * cap of 10.
    */
   private static SearchParameters params(Integer offset, Integer maxResults) {
      SearchParameters parameters = new SearchParameters();
      parameters.setOffset(offset);
      parameters.setMaxResults(maxResults);
      return parameters;
   }
}

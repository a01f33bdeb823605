/*
 * Exercises five Repository implementations through the shared interface: a file system store, an
 * in-memory store, a caching wrapper, a mirror over a source and a shadow, and a retrying wrapper.
 * Names and attributes are built by the repository they go to, a fixed set of License and Asset
 * entries is added, and searches are compared by the sorted object ids they return. The last two
 * tests loop the same checks over several implementations to pin down filter matching and name
 * errors.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.NameNotFoundRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryImplementationsTest {

   private static final SearchParameters ALL = SearchParameters.EMPTY;

   /**
    * Takes ids and values in alternating order, e.g. ("ObjectClass", "License", "Edition", "std")
    * puts two attributes; the count must be even or idValues[i + 1] runs past the end.
    */
   private static Attributes attrs(Repository repo, String... idValues) {
      Attributes attributes = repo.buildAttributes();
      for (int i = 0; i < idValues.length; i += 2) {
         attributes.put(idValues[i], idValues[i + 1]);
      }
      return attributes;
   }

   /**
    * Keeps only the object id, the second argument of buildName, in a sorted set, so comparisons
    * ignore result order and repeats.
    */
   private static TreeSet<String> ids(Collection<SearchResult> results) {
      TreeSet<String> ids = new TreeSet<>();
      for (SearchResult result : results) {
         ids.add(result.getName().getObjId());
      }
      return ids;
   }

   /** Adds License 1 (Edition=std) and 2 (Edition=ent) and Asset 9. */
   private static void fill(Repository repo) throws RepositoryException {
      repo.add(repo.buildName("License", "1"), attrs(repo, "ObjectClass", "License", "Edition", "std"));
      repo.add(repo.buildName("License", "2"), attrs(repo, "ObjectClass", "License", "Edition", "ent"));
      repo.add(repo.buildName("Asset", "9"), attrs(repo, "ObjectClass", "Asset"));
   }

   private static Collection<SearchResult> byAttrs(Repository repo, String... idValues)
         throws RepositoryException {
      return repo.search(null, attrs(repo, idValues), null, ALL);
   }

   @Test
   void fileSystemRepositoryKeepsEntriesInFilesAcrossInstances(@TempDir File dir) throws Exception {
      // Filled through one instance and read through a second on the same directory, so the
      // entries can only come from the files.
      fill(new FileSystemRepositoryImpl(dir));
      FileSystemRepositoryImpl repo = new FileSystemRepositoryImpl(dir);
      Name license1 = repo.buildName("License", "1");

      assertEquals(new TreeSet<>(List.of("1", "2")), ids(byAttrs(repo, "ObjectClass", "License")));
      assertEquals(2, repo.getSearchResultsCount("License"));
      // modify merges: Edition is replaced, Note added, and ObjectClass, not given, is kept in the
      // returned attributes; afterwards License 1 and 2 both have Edition=ent.
      Attributes merged = repo.modify(license1, attrs(repo, "Edition", "ent", "Note", "x"));
      assertEquals("License", merged.get("ObjectClass").getValue());
      assertEquals(new TreeSet<>(List.of("1", "2")), ids(byAttrs(repo, "Edition", "ent")));

      // With false a missing name throws, as the name-error test shows; license1 exists, so here
      // it is just removed.
      repo.delete(new Name[] { license1 }, false);
      // Null names and a null filter return every entry.
      assertEquals(new TreeSet<>(List.of("2", "9")), ids(repo.search(null, null, null, ALL)));
   }

   @Test
   void inMemoryRepositorySearchesByPredicateAndPages() throws Exception {
      InMemoryRepositoryImpl repo = new InMemoryRepositoryImpl();
      fill(repo);

      // The ID property joins type and object id: License_1 is License 1.
      SearchPredicate idIs1 = new SearchPredicate(SearchPredicate.Property.ID, "License_1",
            SearchPredicate.Operator.EQUALS);
      // NOT_EQUALS against ANY_VALUE matches entries lacking Edition altogether, here only Asset
      // 9.
      SearchPredicate noEdition = new SearchPredicate("Edition", SearchPredicate.Value.ANY_VALUE,
            SearchPredicate.Operator.NOT_EQUALS);
      // OR of both gives 1 and 9; License 2 has an Edition and another id.
      assertEquals(new TreeSet<>(List.of("1", "9")), ids(repo.search(
            new SearchPredicate(idIs1, noEdition, SearchPredicate.Operator.OR), null, ALL)));

      SearchParameters page = new SearchParameters();
      page.setOffset(1);
      // Offset 1 and at most 1 result: one of the two License entries, the first skipped.
      page.setMaxResults(1);
      Collection<SearchResult> paged = repo.search(null, attrs(repo, "ObjectClass", "License"),
            new String[] { "Edition" }, page);
      assertEquals(1, paged.size());
      // Only Edition was asked for, so ObjectClass is left out.
      assertEquals(1, paged.iterator().next().getAttributes().getAll().size());
   }

   @Test
   void cacheRepositoryServesReadsFromCacheUntilInvalidated() throws Exception {
      InMemoryRepositoryImpl source = new InMemoryRepositoryImpl();
      CacheRepositoryImpl cache = new CacheRepositoryImpl(source);
      // Written through the cache; the count of 4 after invalidate shows these writes reach the
      // source too.
      fill(cache);
      assertEquals(2, byAttrs(cache, "ObjectClass", "License").size());

      // Written behind the cache's back: not seen until the cache is invalidated.
      source.add(source.buildName("License", "3"), attrs(source, "ObjectClass", "License"));
      // Still 2: answered from the cache, which never saw License 3.
      assertEquals(2, byAttrs(cache, "ObjectClass", "License").size());
      cache.add(cache.buildName("License", "4"), attrs(cache, "ObjectClass", "License"));
      // License 4 went through the cache and is seen; 3 is not.
      assertEquals(new TreeSet<>(List.of("1", "2", "4")), ids(byAttrs(cache, "ObjectClass", "License")));

      cache.invalidate();
      // Reloaded from the source: 1, 2, 3 and 4.
      assertEquals(4, byAttrs(cache, "ObjectClass", "License").size());
   }

   @Test
   void mirrorRepositoryWritesBothAndReadsShadowResyncedFromSource(@TempDir File dir) throws Exception {
      FileSystemRepositoryImpl source = new FileSystemRepositoryImpl(dir);
      InMemoryRepositoryImpl shadow = new InMemoryRepositoryImpl();
      MirrorRepositoryImpl mirror = new MirrorRepositoryImpl(source, shadow);
      fill(source);

      assertEquals(2, byAttrs(mirror, "ObjectClass", "License").size()); // first read syncs
      // A write through the mirror reaches both stores: three License entries in each.
      mirror.add(mirror.buildName("License", "3"), attrs(mirror, "ObjectClass", "License"));
      assertEquals(3, byAttrs(source, "ObjectClass", "License").size());
      assertEquals(3, byAttrs(shadow, "ObjectClass", "License").size());

      source.delete(new Name[] { source.buildName("License", "1") }, false);
      // Still 3 after a delete behind the mirror's back, because reads come from the shadow until
      // invalidate.
      assertEquals(3, byAttrs(mirror, "ObjectClass", "License").size());
      mirror.invalidate();
      assertEquals(new TreeSet<>(List.of("2", "3")), ids(byAttrs(mirror, "ObjectClass", "License")));
   }

   @Test
   void retryRepositoryRetriesTransientFailuresButNotNameErrors() throws Exception {
      AtomicInteger failuresLeft = new AtomicInteger(2);
      AtomicInteger calls = new AtomicInteger();
      // Each add stores the entry and then may throw, as if the connection failed after the write;
      // addOrModify fails the same way, so either call a retrying wrapper makes meets the failure.
      InMemoryRepositoryImpl flaky = new InMemoryRepositoryImpl() {
         @Override
         public void add(Name name, Attributes attributes) throws RepositoryException {
            calls.incrementAndGet();
            super.add(name, attributes);
            failAfterWrite();
         }

         @Override
         public Attributes addOrModify(Name name, Attributes attributes) throws RepositoryException {
            Attributes result = super.addOrModify(name, attributes);
            failAfterWrite();
            return result;
         }

         private void failAfterWrite() throws RepositoryException {
            // With 2 left, the first call sees 2 and the second 1, and both throw; later calls see
            // 0 or less and pass.
            if (failuresLeft.getAndDecrement() > 0) {
               throw new RepositoryException("connection lost after write");
            }
         }
      };
      RetryRepositoryImpl repo = new RetryRepositoryImpl(flaky);
      Name name = repo.buildName("License", "1");

      // Two attempts store the entry and then fail; the second retry (the default limit) succeeds.
      repo.add(name, attrs(repo, "ObjectClass", "License"));
      // One entry despite the stores made by the failed attempts.
      assertEquals(1, byAttrs(repo, "ObjectClass", "License").size());

      calls.set(0);
      assertThrows(NameAlreadyExistsRepositoryException.class,
            () -> repo.add(name, attrs(repo, "ObjectClass", "License")));
      // The name conflict is thrown by super.add before failAfterWrite, and the wrapper does not
      // retry it: exactly one call.
      assertEquals(1, calls.get());

      // Three injected failures outlast the retry limit, so a RepositoryException reaches the
      // caller.
      failuresLeft.set(3);
      assertThrows(RepositoryException.class,
            () -> repo.add(repo.buildName("License", "2"), attrs(repo, "ObjectClass", "License")));
   }

   /** Attribute filters: every filter attribute must be present with the same value. */
   @Test
   void attributeFiltersNeedEveryAttributePresentAndEqual(@TempDir File dir) throws Exception {
      for (Repository repo : List.of(new InMemoryRepositoryImpl(), new FileSystemRepositoryImpl(dir),
            new CacheRepositoryImpl(new InMemoryRepositoryImpl()))) {
         fill(repo);
         // Both attributes must match: only License 2 has Edition=ent.
         assertEquals(new TreeSet<>(List.of("2")), ids(byAttrs(repo, "ObjectClass", "License", "Edition", "ent")));
         // The value * asks only for presence, so both Licenses match and Asset 9, without
         // Edition, does not.
         assertEquals(new TreeSet<>(List.of("1", "2")), ids(byAttrs(repo, "Edition", "*")));
         // One missing attribute fails the whole filter, though ObjectClass matches.
         assertTrue(byAttrs(repo, "ObjectClass", "Asset", "Edition", "std").isEmpty());
         // Values compare case-sensitively.
         assertTrue(byAttrs(repo, "Edition", "STD").isEmpty());
         // No match gives an empty result, not an exception.
         assertTrue(byAttrs(repo, "ObjectClass", "Product").isEmpty());
      }
   }

   /** Name conflicts and missing names raise the name exceptions and leave the entries as they were. */
   @Test
   void nameConflictsAndMissingNamesAreRefused(@TempDir File dir) throws Exception {
      List<Repository> repos = new ArrayList<>();
      repos.add(new InMemoryRepositoryImpl());
      repos.add(new FileSystemRepositoryImpl(dir));
      repos.add(new CacheRepositoryImpl(new InMemoryRepositoryImpl()));
      repos.add(new MirrorRepositoryImpl(new InMemoryRepositoryImpl(), new InMemoryRepositoryImpl()));
      repos.add(new RetryRepositoryImpl(new InMemoryRepositoryImpl()));
      for (Repository repo : repos) {
         fill(repo);
         Name license1 = repo.buildName("License", "1");
         Name missing = repo.buildName("License", "7");

         NameAlreadyExistsRepositoryException exists = assertThrows(NameAlreadyExistsRepositoryException.class,
               () -> repo.add(license1, attrs(repo, "ObjectClass", "License", "Edition", "ent")));
         assertEquals(license1, exists.getName());
         assertThrows(NameNotFoundRepositoryException.class,
               () -> repo.modify(missing, attrs(repo, "Edition", "std")));
         assertThrows(NameNotFoundRepositoryException.class,
               () -> repo.delete(new Name[] { missing }, false));
         // With true the missing name is ignored.
         repo.delete(new Name[] { missing }, true);

         // License 1 keeps Edition=std, so the refused add changed nothing.
         assertEquals(new TreeSet<>(List.of("1")), ids(byAttrs(repo, "Edition", "std")));
         // A missing name in the search gives an empty result.
         assertTrue(repo.search(new Name[] { missing }, null, null, ALL).isEmpty());
         repo.clear();
      }
   }
}

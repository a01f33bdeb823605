/*
 * Collects a search predicate and renders the resulting filter as a string through build.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public interface FilterBuilder {

   void withPredicate(SearchPredicate predicate);

   String build();
}

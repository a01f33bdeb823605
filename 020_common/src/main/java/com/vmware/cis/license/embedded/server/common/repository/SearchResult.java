/*
 * One repository search hit: the entry's Name and its Attributes.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public interface SearchResult {

   Name getName();
   Attributes getAttributes();
}

/*
 * Pairs a Name with its Attributes as one search hit. Equality and hashing both come from the text
 * that toString builds.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;

public class SearchResultImpl implements SearchResult {

   private Name  _name;
   private Attributes _attributes;

   public SearchResultImpl(Name name, Attributes attributes) {
      _name = name;
      _attributes = attributes;
   }

   @Override
   public Name getName() {
      return _name;
   }

   @Override
   public Attributes getAttributes() {
      return _attributes;
   }

   @Override
   public boolean equals(Object searchResult) {
      // Two results are equal when their strings match, so equality depends on how Name and
      // Attributes print. The argument must be non-null, because its toString is called.
      return this.toString().equals(searchResult.toString());
   }

   @Override
   public int hashCode() {
      // Hashes the same string that equals compares, which keeps the two consistent.
      return this.toString().hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Name: ");
      // Both fields must be non-null here. Example with a NameImpl: "Name: ObjectClass:license,
      // ObjectId: 42, Attributes: " followed by the attributes' text.
      builder.append(_name.toString());
      builder.append(", Attributes: ");
      builder.append(_attributes.toString());
      return builder.toString();
   }
}

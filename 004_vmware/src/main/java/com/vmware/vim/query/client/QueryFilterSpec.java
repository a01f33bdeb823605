/*
 * Holds the document ids and change types that limit a provider feed; the constructor keeps the
 * given arrays as passed, and the getters return those same references.
 */
package com.vmware.vim.query.client;

import com.vmware.vim.query.core.provider.AtomFeedEntry;

import java.net.URI;

/**
 * Limits a provider feed to the given documents and change types.
 */
public class QueryFilterSpec {
   private final URI[] _objectIds;
   private final AtomFeedEntry.ChangeType[] _changeTypes;

   public QueryFilterSpec(URI[] objectIds, AtomFeedEntry.ChangeType[] changeTypes) {
      _objectIds = objectIds;
      _changeTypes = changeTypes;
   }

   public URI[] getObjectIds() {
      return _objectIds;
   }

   public AtomFeedEntry.ChangeType[] getChangeTypes() {
      return _changeTypes;
   }
}

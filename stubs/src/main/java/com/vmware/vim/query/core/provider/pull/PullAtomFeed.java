// Stand-in for the query service core library type com.vmware.vim.query.core.provider.pull.PullAtomFeed (outside code).
package com.vmware.vim.query.core.provider.pull;

import com.vmware.vim.query.core.provider.AtomFeedEntry;

import java.util.Iterator;
import java.util.List;

/** A provider's changes since a generation, without the documents. */
public class PullAtomFeed {
   private final String _providerId;
   private final long _generation;
   private final List<? extends AtomFeedEntry> _entries;

   public PullAtomFeed(String providerId, long generation, List<? extends AtomFeedEntry> entries) {
      _providerId = providerId;
      _generation = generation;
      _entries = entries;
   }

   public String getProviderId() {
      return _providerId;
   }

   public long getGeneration() {
      return _generation;
   }

   @SuppressWarnings("unchecked")
   public Iterator<AtomFeedEntry> getFeedEntries() {
      return (Iterator<AtomFeedEntry>) _entries.iterator();
   }
}

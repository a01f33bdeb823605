// Stand-in for the query service core library type com.vmware.vim.query.core.provider.content.ContentAtomFeed (outside code).
package com.vmware.vim.query.core.provider.content;

import java.util.Iterator;
import java.util.List;

/** A provider's changes since a generation, with the documents when asked for. */
public class ContentAtomFeed {
   private final String _providerId;
   private final long _generation;
   private final List<ContentAtomFeedEntry> _entries;

   public ContentAtomFeed(String providerId, long generation, List<ContentAtomFeedEntry> entries) {
      _providerId = providerId;
      _generation = generation;
      _entries = entries;
   }

   public String getProviderId() {
      return _providerId;
   }

   /** The provider's generation this feed brings the reader up to. */
   public long getGeneration() {
      return _generation;
   }

   public Iterator<ContentAtomFeedEntry> getFeedEntries() {
      return _entries.iterator();
   }
}

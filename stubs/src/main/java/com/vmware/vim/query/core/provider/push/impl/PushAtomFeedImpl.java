// Stand-in for the query service core library type com.vmware.vim.query.core.provider.push.impl.PushAtomFeedImpl (outside code).
package com.vmware.vim.query.core.provider.push.impl;

import com.vmware.vim.query.core.provider.push.PushAtomFeed;
import com.vmware.vim.query.core.provider.push.PushAtomFeedEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/** A push feed over entries read once from an iterator and kept for resends. */
public class PushAtomFeedImpl implements PushAtomFeed {
   private final Calendar _updated;
   private final String _providerId;
   private final List<PushAtomFeedEntry> _entries = new ArrayList<>();

   public PushAtomFeedImpl(Calendar updated, String providerId, Iterator<PushAtomFeedEntry> entries) {
      _updated = updated;
      _providerId = providerId;
      entries.forEachRemaining(_entries::add);
   }

   public String getProviderId() {
      return _providerId;
   }

   public Calendar getUpdated() {
      return _updated;
   }

   public Iterator<PushAtomFeedEntry> getFeedEntries() {
      return _entries.iterator();
   }

   public void resetFeed() {
   }
}

// Stand-in for the query service core library type com.vmware.vim.query.core.provider.push.PushAtomFeed (outside code).
package com.vmware.vim.query.core.provider.push;

import java.util.Calendar;
import java.util.Iterator;

/** The changes a provider pushes to the query service in one request. */
public interface PushAtomFeed {
   String getProviderId();

   Calendar getUpdated();

   Iterator<PushAtomFeedEntry> getFeedEntries();

   /** Makes the entries readable again from the first, for a resend. */
   void resetFeed();
}

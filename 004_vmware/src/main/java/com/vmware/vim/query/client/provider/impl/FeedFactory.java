/*
 * Static factory methods that build the push feed, entry and property objects from their
 * arguments. Keeping construction of these types in one place means a change to their constructors
 * touches only this class.
 */
package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.push.PushAtomFeed;
import com.vmware.vim.query.core.provider.push.PushAtomFeedEntry;
import com.vmware.vim.query.core.provider.push.PushEntryProperty;
import com.vmware.vim.query.core.provider.push.impl.PushAtomFeedImpl;

import java.net.URI;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * Builds the push feed objects the poster sends.
 */
final class FeedFactory {

   private FeedFactory() {
   }

   /**
    * Arguments are passed in the same order. AtomFormatter skips a null properties list or a null
    * doc, so a delete entry can leave both out.
    */
   static PushAtomFeedEntry createPushAtomFeedEntry(URI docId, Calendar time, AtomFeedEntry.ChangeType type,
                                                    List<PushEntryProperty> properties, Document doc) {
      return new PushAtomFeedEntry(docId, time, type, properties, doc);
   }

   /**
    * The entries arrive as an Iterator, and AtomFormatter walks it with getFeedEntries when it
    * writes the feed.
    */
   static PushAtomFeed createPushAtomFeed(Calendar time, String providerId, Iterator<PushAtomFeedEntry> entries) {
      return new PushAtomFeedImpl(time, providerId, entries);
   }

   static PushEntryProperty createPushEntryProperty(QName property, Calendar time) {
      return new PushEntryProperty(property, time);
   }
}

// Stand-in for the query service core library type com.vmware.vim.query.core.provider.AtomFeedEntry (outside code).
package com.vmware.vim.query.core.provider;

import java.net.URI;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/** One change of a provider's document in an Atom feed. */
public interface AtomFeedEntry {
   enum ChangeType {
      CREATE, EDIT, DELETE
   }

   URI getObjectId();

   Calendar getUpdated();

   ChangeType getChangeType();

   /** The type of the document (its root element name); null if not given. */
   QName getType();

   /** The document; null for a delete or a feed without content. */
   Document getContent();
}

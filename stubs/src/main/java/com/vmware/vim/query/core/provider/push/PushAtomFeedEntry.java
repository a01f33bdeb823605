// Stand-in for the query service core library type com.vmware.vim.query.core.provider.push.PushAtomFeedEntry (outside code).
package com.vmware.vim.query.core.provider.push;

import com.vmware.vim.query.core.provider.AtomFeedEntry;

import java.net.URI;
import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/** A change a provider pushes: document id, time, change type, changed properties, document. */
public class PushAtomFeedEntry implements AtomFeedEntry {
   private final URI _objectId;
   private final Calendar _updated;
   private final ChangeType _changeType;
   private final List<PushEntryProperty> _properties;
   private final Document _content;

   public PushAtomFeedEntry(URI objectId, Calendar updated, ChangeType changeType,
         List<PushEntryProperty> properties, Document content) {
      _objectId = objectId;
      _updated = updated;
      _changeType = changeType;
      _properties = properties;
      _content = content;
   }

   public URI getObjectId() {
      return _objectId;
   }

   public Calendar getUpdated() {
      return _updated;
   }

   public ChangeType getChangeType() {
      return _changeType;
   }

   public QName getType() {
      if (_content == null) {
         return null;
      }
      org.w3c.dom.Element root = _content.getDocumentElement();
      return new QName(root.getNamespaceURI(), root.getLocalName() != null ? root.getLocalName() : root.getTagName());
   }

   public List<PushEntryProperty> getProperties() {
      return _properties;
   }

   public Document getContent() {
      return _content;
   }
}

// Stand-in for the query service core library type com.vmware.vim.query.core.provider.content.ContentAtomFeedEntry (outside code).
package com.vmware.vim.query.core.provider.content;

import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.pull.PullEntryMetadata;
import com.vmware.vim.query.core.provider.pull.PullEntryProperty;

import java.net.URI;
import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/** An entry of a pulled feed: the change, the properties and metadata it touched, the document. */
public class ContentAtomFeedEntry implements AtomFeedEntry {
   private final URI _objectId;
   private final Calendar _updated;
   private final ChangeType _changeType;
   private final QName _type;
   private final List<PullEntryProperty> _properties;
   private final List<PullEntryMetadata> _metadata;
   private final Document _content;

   public ContentAtomFeedEntry(URI objectId, Calendar updated, ChangeType changeType, QName type,
         List<PullEntryProperty> properties, List<PullEntryMetadata> metadata, Document content) {
      _objectId = objectId;
      _updated = updated;
      _changeType = changeType;
      _type = type;
      _properties = properties;
      _metadata = metadata;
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
      return _type;
   }

   public List<PullEntryProperty> getEntryPropertyList() {
      return _properties;
   }

   public List<PullEntryMetadata> getEntryMetadataList() {
      return _metadata;
   }

   public Document getContent() {
      return _content;
   }
}

/*
 * Turns the entries of a content atom feed into ObjectChange values one at a time, as the caller
 * iterates. nextChange takes the next feed entry and createObjectChange builds the change from it:
 * it maps the change type, collects changed property names and a tag flag for edits, fetches tags
 * through the provider's client, and serializes the entry's XML content to a string, which it
 * passes through the subscription's deserializer when one is set. The provider supplies the poll
 * state, the client and the subscription. Both this iterator and its caller advance the same feed
 * iterator.
 */
package com.vmware.cis.notif.provider.is;

import com.ctc.wstx.stax.WstxInputFactory;
import com.vmware.cis.notif.client.ChangeType;
import com.vmware.cis.notif.client.DeserializationException;
import com.vmware.cis.notif.client.NotificationException;
import com.vmware.cis.notif.client.ObjectChange;
import com.vmware.cis.notif.client.ObjectChangeIterator;
import com.vmware.cis.notif.client.Version;
import com.vmware.cis.notif.client.impl.ObjectChangeImpl;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.content.ContentAtomFeed;
import com.vmware.vim.query.core.provider.content.ContentAtomFeedEntry;
import com.vmware.vim.query.core.provider.pull.PullEntryMetadata;
import com.vmware.vim.query.core.provider.pull.PullEntryProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Iterates through {@link ObjectChange} entries of a content atom feed.
 */
class IsObjectChangeIterator implements ObjectChangeIterator {
   private IsNotificationProviderImpl _provider;
   private Iterator<ContentAtomFeedEntry> _contentEntries;
   /**
    * One static Woodstox factory is shared to create the stream reader for every deserialization.
    */
   private static final XMLInputFactory _inputfactory = new WstxInputFactory();

   /**
    * Logs under the ObjectChangeIterator category, not this class's name.
    */
   private static final Log _log = LogFactory.getLog(ObjectChangeIterator.class);

   public
   IsObjectChangeIterator(ContentAtomFeed resp, IsNotificationProviderImpl provider) {
      // The feed's iterator is taken once, so the changes can be walked only once.
      _contentEntries = resp.getFeedEntries();
      _provider = provider;
   }

   @Override
   public boolean hasNext() {
      return _contentEntries.hasNext();
   }

   /*
    * {@inheritDoc}
    * 
    * @see com.vmware.cis.notif.client.ObjectChangeIterator#getCurrentVersion()
    */
   @Override
   public Version getCurrentVersion() {
      // The version comes from the provider's poll state at the time of the call, not when the
      // iterator was built, and is null while there is no poll state.
      IsNotificationProviderImpl.IsPollState ps = _provider.getPollState();
      if (ps == null) {
         return null;
      }
      return new VersionImpl(ps.getGeneration());
   }

   @Override
   public ObjectChange nextChange() throws NotificationException {
      // Advances the shared feed iterator, so callers should check hasNext first.
      ContentAtomFeedEntry e = _contentEntries.next();
      ObjectChange o = createObjectChange(e);
      if (_log.isTraceEnabled()) {
         _log.trace("Change received: ChangeType = "+o.getType().toString()+
                    " Id = "+o.getObjectId().toString()+
                    "Object Type = "+o.getObjectType());
      }
      // Checking hasNext after consuming the entry finds the last change in the feed, so it can be
      // logged at debug level.
      if (!hasNext()) {
         if (_log.isDebugEnabled()) {
            _log.debug("Last Change received: ChangeType = "+o.getType().toString()+
                    " Id = "+o.getObjectId().toString()+
                    "Object Type = "+o.getObjectType());
         }
      }
      return o;
   }

   @Override
   public ObjectChange next() {
      try {
         return nextChange();
      } catch (NotificationException ne) {
         // Iterator.next cannot declare the checked NotificationException, so it is wrapped in a
         // RuntimeException.
         throw new RuntimeException(ne);
      }
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Cannot remove from PollResults");
   }

   private ObjectChange createObjectChange(ContentAtomFeedEntry e) throws NotificationException {
      ChangeType changeType = mapChangeType(e.getChangeType());
      QName[] propNames = null;
      Object doc = null;
      boolean tagChanges = false;
      String tags = null;
      String objectType = null;
      DeserializationException deserializationError = null;
      // Only EDIT entries yield changed property names and a tag flag. For CREATE and DELETE,
      // propNames stays null and tagChanges stays false.
      if (changeType == ChangeType.EDIT) {
         List<PullEntryMetadata> pem = e.getEntryMetadataList();
         List<PullEntryProperty> pep = e.getEntryPropertyList();
         if (pem != null && !pem.isEmpty()) {
            for (PullEntryMetadata pe : pem) {
               // A single TAGS metadata entry is enough to mark a tag change, so the loop stops at
               // the first one.
               if (pe.getMetadataName().equals(PullEntryMetadata.MetadataName.TAGS)) {
                  tagChanges = true;
                  break;
               }
            }
         }
         // fill in changed properties
         if (pep != null && !pep.isEmpty()) {
            // The array is filled in list order. A null or empty property list leaves propNames
            // null rather than an empty array.
            propNames = new QName[pep.size()];
            int n = 0;
            for (PullEntryProperty pe : pep) {
               QName propName = pe.getPropertyName();
               propNames[n++] = propName;
            }
         }
      }
      // DELETE entries skip the tag lookup and the content, so doc and tags stay null.
      if (changeType != ChangeType.DELETE) {
         try {
            ProviderClient client = _provider.getClient();
            // fill in tag if tag changes were made
            if (tagChanges) {
               // Each entry with tag changes costs one metadata lookup by object id. A null map
               // leaves tags null.
               Map<String, String> metadata =
                  client.getQueryDispatcher().getMetadata(e.getObjectId());
               if (metadata != null) {
                  tags = metadata.get("tags");
               }
            }
            if (e.getContent() != null) {
               doc = getStringFromDocument(e.getContent());
               
               //deserialize if a deserializer is provided 
               //also set DeserializationException if there is an issue
               if(_provider.getSubscription().getDeserializer() != null) {
                  try {
                     // The serialized XML string is encoded back to UTF-8 bytes and parsed again
                     // with StAX, so the deserializer reads from a stream reader.
                     InputStream stream = new ByteArrayInputStream(doc.toString().getBytes("UTF-8"));
                     XMLStreamReader reader = _inputfactory.createXMLStreamReader(stream);
                     doc = _provider.getSubscription().getDeserializer().deserialize(reader);
                  } catch (DeserializationException de) {
                     // A deserialization failure does not stop iteration. The change keeps the raw
                     // XML string as doc and carries this error, which holds the same string.
                     deserializationError = new DeserializationException(de.getMessage()+" Deserialization Exception", de, doc.toString());
                  }
               }
            }            
         } catch (Exception ce) {
            // Any other failure, such as a query dispatcher call or reader creation, is reported
            // as a NotificationException.
            throw new NotificationException(ce);
         }
      } 
      // parse tags into array
      String[] tagList = null;
      if (tags != null) {
         tags = tags.trim();
         if (tags.length() > 0) {
            // The separator regex also absorbs spaces around commas. For example, " a , b,c "
            // trims to "a , b,c" and splits into a, b and c. An all-blank string leaves tagList
            // null.
            tagList = tags.split(" *, *");
         }
      }
      // objectType stays null when the entry has no type.
      if(e.getType() != null) objectType = e.getType().toString();
      ObjectChange o =
         new ObjectChangeImpl(e.getObjectId(), objectType, changeType,
            propNames, doc, tagChanges, tagList, deserializationError);
      return o;
   }

   private ChangeType mapChangeType(AtomFeedEntry.ChangeType act) {
      // Any change type other than CREATE, EDIT or DELETE is treated as an EDIT.
      switch (act) {
         case CREATE:
            return ChangeType.CREATE;
         case EDIT:
            return ChangeType.EDIT;
         case DELETE:
            return ChangeType.DELETE;
         default:
            return ChangeType.EDIT;
      }
   }
   
   /**
    * Reads the whole stream into a string, decoding it as UTF-8.
    */
   private static String getAsString(InputStream stream)
      throws IOException {
         StringWriter writer = new StringWriter();
         IOUtils.copy(stream, writer, "utf-8");
         return writer.toString();
      }

   private String getStringFromDocument(Document doc)
   {
       try
       {
          DOMSource domSource = new DOMSource(doc);
          StringWriter writer = new StringWriter();
          StreamResult result = new StreamResult(writer);
          // A new factory and transformer are created on each call.
          TransformerFactory tf = TransformerFactory.newInstance();
          Transformer t = tf.newTransformer();
          // Omitting the declaration makes the string start at the root element.
          t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
          t.transform(domSource, result);
          return writer.toString();
       }
       catch(TransformerException ex){
          // A transform failure prints the stack trace and returns null, so the change's doc
          // becomes null.
          ex.printStackTrace();
          return null;
      }
   } 
}

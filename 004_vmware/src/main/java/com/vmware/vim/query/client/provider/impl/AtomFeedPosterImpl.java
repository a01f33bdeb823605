/*
 * Publishes document changes to a provider as Atom feeds sent by HTTP POST. The create, update and
 * delete helpers each build one timestamped entry, wrap it in a single-entry feed through
 * FeedFactory, and pass it to postFeed. postFeed runs postFeedImpl inside a RetryAction bound to
 * the shared ProviderClientImpl and gives it resetFeed as its reset step. postFeedImpl posts to
 * the client's secure base URI plus the push context, and the nested entity streams the feed
 * through AtomFormatter straight into the request body.
 */
package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.client.impl.HttpUtil;
import com.vmware.vim.query.client.impl.RetryAction;
import com.vmware.vim.query.client.provider.AtomFeedPoster;
import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.push.PushAtomFeed;
import com.vmware.vim.query.core.provider.push.PushAtomFeedEntry;
import com.vmware.vim.query.core.provider.push.PushEntryProperty;
import com.vmware.vim.query.core.provider.push.impl.PushAtomFeedImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;

public class AtomFeedPosterImpl implements AtomFeedPoster {
   private final static Log _log = LogFactory.getLog(AtomFeedPosterImpl.class);
   private ProviderClientImpl _client;
   /**
    * This value is concatenated directly after getSecureBaseUri() with no separator added, so its
    * leading and trailing slashes are part of the URL; setPushContext replaces it for later posts.
    */
   private String _pushContext = "/provider/atom/";

   
   public AtomFeedPosterImpl(ProviderClientImpl clientImpl) {
      this._client = clientImpl;
   }

   public void postFeed(final PushAtomFeed feedInput) throws ClientException {
      // The request entity cannot be written twice, so each attempt builds a fresh POST in
      // postFeedImpl, and resetState lets the retry logic call resetFeed on the same feed object.
      new RetryAction<Void>(_client) {         
         public Void doAction() throws ClientException {            
            AtomFeedPosterImpl.this.postFeedImpl(feedInput);
            return null;
         }
         
         public void resetState() {
            feedInput.resetFeed();
         }
      }.execute();         
   }
   
   private void postFeedImpl(PushAtomFeed feedInput) throws ClientException {
      // Only the concrete PushAtomFeedImpl is accepted, because AtomFeedRequestEntity and
      // AtomFormatter work on that type.
      if(!(feedInput instanceof PushAtomFeedImpl)) {
         throw new IllegalArgumentException("This implementation expects AtomFeed of type AtomFeedImpl");
      }
      
      PushAtomFeedImpl feed = (PushAtomFeedImpl) feedInput;
      
      HttpPost method = new HttpPost(_client.getSecureBaseUri() + _pushContext);
      method.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      // The provider id is form-encoded as UTF-8 so that any character can travel in the header;
      // for example, "a b" becomes "a+b".
      method.setHeader("X-QueryService-Provider-Uuid", urlEncode(feedInput.getProviderId()));

      HttpEntity entity = new AtomFeedRequestEntity(feed, "UTF-8");
      method.setEntity(entity);

      HttpUtil.executeWithNoResponse(_client, method);
   }
   
   public void postNewDocument(String providerId, Document doc) throws ClientException {
      Calendar createTime = Calendar.getInstance();
      PushAtomFeedEntry entry = null;
      try {
         // getValidQsId throws IllegalArgumentException when the id attribute is missing, and the
         // catch below wraps that in a ClientException together with any other failure.
         URI docId = getValidQsId(doc);
         entry = FeedFactory.createPushAtomFeedEntry(docId, createTime, AtomFeedEntry.ChangeType.CREATE, null, doc);
      } catch (Exception e) {
         throw new ClientException(e);
      }       
      
      LinkedList<PushAtomFeedEntry> entries = new LinkedList<PushAtomFeedEntry>();
      entries.add(entry);
      // The feed shares createTime with its entry, so the feed and the entry carry the same
      // timestamp.
      PushAtomFeed feed = FeedFactory.createPushAtomFeed(createTime, providerId, entries.iterator());
      this.postFeed(feed);
   }
   
   public void postUpdateDocument(String providerId, Document doc, QName[] propertyUpdates) throws ClientException {
      // One updateTime is shared by every property entry, the feed entry and the feed itself; an
      // empty propertyUpdates array yields an empty property list.
      Calendar updateTime = Calendar.getInstance();;
            
      List<PushEntryProperty> entryPropList = new LinkedList<PushEntryProperty>();
      for (int i = 0; i < propertyUpdates.length; i++) {
         PushEntryProperty entryProp = FeedFactory.createPushEntryProperty(propertyUpdates[i], updateTime);
         entryPropList.add(entryProp);
      }
      Attr qsIdAttr = doc.getDocumentElement().getAttributeNodeNS(
            "urn:vmware:queryservice", "id");
      // Checking for the attribute here means a missing id gives a ClientException with this
      // message, rather than the wrapped IllegalArgumentException from getValidQsId.
      if (qsIdAttr == null) {
         throw new ClientException("Content needs to have {urn:vmware:queryservice}id attribute");
      }       
      
      PushAtomFeedEntry entry = null;
      try {
         URI docId = getValidQsId(doc);
         entry = FeedFactory.createPushAtomFeedEntry(docId, updateTime, AtomFeedEntry.ChangeType.EDIT, entryPropList, doc);
      } catch (Exception e) {
         throw new ClientException(e);
      }
      
      LinkedList<PushAtomFeedEntry> entries = new LinkedList<PushAtomFeedEntry>();
      entries.add(entry);
      PushAtomFeed feed = FeedFactory.createPushAtomFeed(updateTime, providerId, entries.iterator());
      this.postFeed(feed);      
   }
   
   public void postDeleteDocument(String providerId, URI docId) throws ClientException {
      Calendar deleteTime = Calendar.getInstance();
      
      PushAtomFeedEntry entry = null;
      try {
         // A delete entry carries only the id and the time: it has no property list and no
         // content.
         entry = FeedFactory.createPushAtomFeedEntry(docId, deleteTime, AtomFeedEntry.ChangeType.DELETE, null, null);
      } catch (Exception e) {
         throw new ClientException(e);
      }       
      
      LinkedList<PushAtomFeedEntry> entries = new LinkedList<PushAtomFeedEntry>();
      entries.add(entry);
      PushAtomFeed feed = FeedFactory.createPushAtomFeed(deleteTime, providerId, entries.iterator());
      this.postFeed(feed);            
   }
   
   /**
    * Reads the id attribute in the query service namespace from the root element. A missing
    * attribute raises an unchecked IllegalArgumentException, and a value that does not parse as a
    * URI becomes a ClientException.
    */
   private URI getValidQsId(Document doc) throws ClientException {
      Attr qsIdAttr = doc.getDocumentElement().getAttributeNodeNS(
            "urn:vmware:queryservice", "id");
      if (qsIdAttr == null) {
         throw new IllegalArgumentException("Content needs to have {urn:vmware:queryservice}id attribute");
      }       
      
      try {
         URI qsId = new URI(qsIdAttr.getValue());
         return qsId;
      } catch (Exception e) {
         throw new ClientException(e);
      }
   }
   
   public void setPushContext(String pushContext){
       this._pushContext = pushContext;
   }
   
   private String urlEncode(String s) {
      try {
         return URLEncoder.encode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Should not happen.
         throw new IllegalArgumentException(e);
      }
   }
   
   /**
    * This entity is streaming, is not repeatable and has an unknown length, so the HTTP client
    * must call writeTo exactly once to produce the body.
    */
   private static class AtomFeedRequestEntity extends AbstractHttpEntity {
      private PushAtomFeedImpl _feed;
      private String _encoding; // mime charset

      AtomFeedRequestEntity(PushAtomFeedImpl feed, String encoding) {
         this._feed = feed;
         this._encoding = encoding;
      }

      @Override
      public void writeTo(OutputStream out) throws IOException {         
         // The writer encodes characters with _encoding, which is always "UTF-8" as built here and
         // matches the charset in the Content-Type header; closing the writer below also closes
         // out.
         PrintWriter writer = new PrintWriter(new OutputStreamWriter(
               out, _encoding));
         try {
            AtomFormatter.format(_feed, writer);

         } catch (TransformerException e) {
            // TransformerException is rethrown as IOException so that a formatting failure fits
            // the writeTo signature.
            throw new IOException(e);
         }
         writer.flush();
         if (_log.isDebugEnabled()) {
            _log.debug("Feed write complete.");
         }
         writer.close();
      }

      @Override
      public boolean isStreaming() {
         // The feed is serialized directly into the output stream.
         return true;
      }

      @Override
      public boolean isRepeatable() {
         // The feed can be written only once.
         return false;
      }

      @Override
      public long getContentLength() {
         // -1 means the length is unknown.
         return -1;
      }

      @Override
      public InputStream getContent() {
         // Content is only produced through writeTo.
         throw new UnsupportedOperationException();
      }
   }
}

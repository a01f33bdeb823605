/*
 * Methods a provider uses to push changes: send a ready feed, or one document that was created,
 * updated with the named changed properties, or deleted by id. Each can throw ClientException.
 */
package com.vmware.vim.query.client.provider;

import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.query.core.provider.push.PushAtomFeed;

import java.net.URI;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * Pushes a provider's document changes to the query service as Atom feeds.
 */
public interface AtomFeedPoster {
   void postFeed(PushAtomFeed feed) throws ClientException;

   void postNewDocument(String providerId, Document doc) throws ClientException;

   void postUpdateDocument(String providerId, Document doc, QName[] propertyUpdates) throws ClientException;

   void postDeleteDocument(String providerId, URI docId) throws ClientException;
}

package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.core.provider.content.ContentAtomFeed;
import com.vmware.vim.query.core.provider.pull.PullAtomFeed;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Reads the Atom feeds of the query service.
 */
public interface AtomFeedUnmarshaller {
   PullAtomFeed unmarshalPullFeed(InputStream stream, String baseUri) throws XMLStreamException;

   ContentAtomFeed unmarshalContentFeed(InputStream stream, String baseUri) throws XMLStreamException;

   /**
    * The metadata (name to value, e.g. "tags") the content feeds read so far gave the document;
    * null if none did.
    */
   Map<String, String> getContentFeedMetadata(URI uri);
}

/*
 * Parses Atom feed XML with DOM into ContentAtomFeed objects; the pull form parses the same way
 * and copies the entries into a PullAtomFeed. From each entry it reads the id, time, change,
 * optional type, property names, metadata and optional content document, taken from child elements
 * in the Atom and qs namespaces. It also stores each entry's metadata name-value pairs by document
 * id in a map on the instance. getContentFeedMetadata reads that map, so its state builds up
 * across parses on the same unmarshaller.
 */
package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.core.provider.AtomFeedEntry;
import com.vmware.vim.query.core.provider.content.ContentAtomFeed;
import com.vmware.vim.query.core.provider.content.ContentAtomFeedEntry;
import com.vmware.vim.query.core.provider.pull.PullAtomFeed;
import com.vmware.vim.query.core.provider.pull.PullEntryMetadata;
import com.vmware.vim.query.core.provider.pull.PullEntryProperty;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the Atom feeds written in the form of {@link AtomFormatter}: the feed carries the
 * provider and the generation reached, each entry its change, changed properties and metadata
 * (name and value), and the document as content when asked for.
 */
public class XMLAtomFeedUnMarshaller implements AtomFeedUnmarshaller {
   private static final String ATOM_NS = AtomFormatter.ATOM_NS;
   private static final String QS_NS = AtomFormatter.QS_NS;

   /**
    * Per document id, the metadata of the last parsed entry that had any. An entry without
    * metadata leaves an earlier value in place, and no entry is ever removed.
    */
   private final Map<URI, Map<String, String>> _metadata = new ConcurrentHashMap<URI, Map<String, String>>();

   public PullAtomFeed unmarshalPullFeed(InputStream stream, String baseUri) throws XMLStreamException {
      // Reuses the content parser, so a pull parse also keeps content documents and records
      // metadata.
      ContentAtomFeed feed = unmarshalContentFeed(stream, baseUri);
      List<ContentAtomFeedEntry> entries = new ArrayList<ContentAtomFeedEntry>();
      // Drains the feed's iterator into a list for the PullAtomFeed constructor.
      feed.getFeedEntries().forEachRemaining(entries::add);
      return new PullAtomFeed(feed.getProviderId(), feed.getGeneration(), entries);
   }

   public ContentAtomFeed unmarshalContentFeed(InputStream stream, String baseUri) throws XMLStreamException {
      Element feed;
      DocumentBuilder db;
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // A document that contains a DOCTYPE is rejected. If the parser does not support this
         // feature, setFeature throws, and the catch below reports it as a read failure.
         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         // Namespace awareness is required: children() matches on getNamespaceURI and
         // getLocalName, and getLocalName is null for nodes from a parser that is not namespace
         // aware.
         dbf.setNamespaceAware(true);
         db = dbf.newDocumentBuilder();
         feed = db.parse(stream).getDocumentElement();
      } catch (Exception e) {
         throw new XMLStreamException("Cannot read feed from " + baseUri, e);
      }
      // getAttributeNS gives an empty string when the attribute is absent, and the return
      // statement turns that into generation 0.
      String generation = feed.getAttributeNS(QS_NS, "generation");
      List<ContentAtomFeedEntry> entries = new ArrayList<ContentAtomFeedEntry>();
      for (Element entry : children(feed, ATOM_NS, "entry")) {
         URI id;
         try {
            id = new URI(text(entry, ATOM_NS, "id"));
         } catch (URISyntaxException e) {
            // Bad URI syntax in an entry id is rethrown as XMLStreamException.
            throw new XMLStreamException(e);
         }
         String updated = text(entry, ATOM_NS, "updated");
         // A missing updated element gives a null time instead of an error.
         Calendar time = updated != null ? DatatypeConverter.parseDateTime(updated) : null;
         // The text must match a ChangeType constant name exactly, as AtomFormatter writes it with
         // name(); any other text makes valueOf throw IllegalArgumentException.
         AtomFeedEntry.ChangeType change = AtomFeedEntry.ChangeType.valueOf(text(entry, QS_NS, "change"));
         String type = text(entry, QS_NS, "type");
         List<PullEntryProperty> properties = new ArrayList<PullEntryProperty>();
         for (Element p : children(entry, QS_NS, "property")) {
            // QName.valueOf accepts either a plain local name or the {namespace}local form; for
            // example "{urn:x}power" gives namespace urn:x and local part power.
            properties.add(new PullEntryProperty(QName.valueOf(p.getAttribute("name"))));
         }
         List<PullEntryMetadata> metadata = new ArrayList<PullEntryMetadata>();
         Map<String, String> values = new HashMap<String, String>();
         for (Element m : children(entry, QS_NS, "metadata")) {
            // If a metadata name repeats within one entry, the last value wins.
            values.put(m.getAttribute("name"), m.getAttribute("value"));
            // Only a name equal to TAGS ignoring case, such as "tags", adds a PullEntryMetadata
            // entry; other names are only recorded in the map.
            if (m.getAttribute("name").equalsIgnoreCase(PullEntryMetadata.MetadataName.TAGS.name())) {
               metadata.add(new PullEntryMetadata(PullEntryMetadata.MetadataName.TAGS));
            }
         }
         if (!values.isEmpty()) {
            _metadata.put(id, values);
         }
         Document content = null;
         List<Element> contents = children(entry, ATOM_NS, "content");
         // Uses only the first content element, and within it the first child element; text or
         // comments before that element are skipped.
         Element doc = contents.isEmpty() ? null : firstElement(contents.get(0));
         if (doc != null) {
            // Copies the element into a fresh document from the same builder, so each entry owns a
            // standalone Document rather than a node inside the whole feed.
            content = db.newDocument();
            content.appendChild(content.importNode(doc, true));
         }
         // type is optional; when the element is absent the QName is null.
         entries.add(new ContentAtomFeedEntry(id, time, change, type != null ? QName.valueOf(type) : null,
                                              properties, metadata, content));
      }
      return new ContentAtomFeed(feed.getAttributeNS(QS_NS, "provider"),
                                 generation.isEmpty() ? 0 : Long.parseLong(generation), entries);
   }

   /**
    * Returns null for a document with no recorded metadata. Otherwise it returns the stored map
    * itself, so a caller's changes show up in later lookups.
    */
   public Map<String, String> getContentFeedMetadata(URI uri) {
      return _metadata.get(uri);
   }

   /**
    * Searches direct children only, matching both namespace and local name, and returns them in
    * document order; deeper descendants are not searched.
    */
   private static List<Element> children(Element parent, String ns, String name) {
      List<Element> result = new ArrayList<Element>();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
            result.add((Element) n);
         }
      }
      return result;
   }

   /**
    * Returns the trimmed text of the first matching child, or null if there is none; trimming lets
    * values in indented XML parse.
    */
   private static String text(Element parent, String ns, String name) {
      List<Element> found = children(parent, ns, name);
      return found.isEmpty() ? null : found.get(0).getTextContent().trim();
   }

   private static Element firstElement(Element parent) {
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element) {
            return (Element) n;
         }
      }
      return null;
   }
}

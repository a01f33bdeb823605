/*
 * Serializes a PushAtomFeedImpl as namespaced Atom XML. It builds a DOM document and writes it to
 * the given Writer with a default identity transformer. The root feed element declares the qs
 * prefix and carries the provider id. Each entry gets id, updated, qs:change and one qs:property
 * per changed property, then the document's root element copied under content.
 * XMLAtomFeedUnMarshaller reads the same two namespaces through these shared constants.
 */
package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.core.provider.push.PushAtomFeedEntry;
import com.vmware.vim.query.core.provider.push.PushEntryProperty;
import com.vmware.vim.query.core.provider.push.impl.PushAtomFeedImpl;

import java.io.Writer;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a push feed as Atom XML: a feed (with the provider id) of entries, each with the document
 * id, time, change type, changed properties and the document as content.
 */
final class AtomFormatter {
   static final String ATOM_NS = "http://www.w3.org/2005/Atom";
   static final String QS_NS = "urn:vmware:queryservice";

   private AtomFormatter() {
   }

   static void format(PushAtomFeedImpl feed, Writer writer) throws TransformerException {
      Document out;
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(true);
         out = dbf.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
         // A parser configuration failure is rethrown as TransformerException, so format declares
         // a single checked exception.
         throw new TransformerException(e);
      }
      Element root = out.createElementNS(ATOM_NS, "feed");
      // Declaring the qs prefix on the root lets the qs:provider attribute and the qs elements
      // serialize with that prefix.
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:qs", QS_NS);
      root.setAttributeNS(QS_NS, "qs:provider", feed.getProviderId());
      out.appendChild(root);
      append(root, ATOM_NS, "updated", time(feed.getUpdated()));
      for (Iterator<PushAtomFeedEntry> it = feed.getFeedEntries(); it.hasNext();) {
         PushAtomFeedEntry e = it.next();
         Element entry = append(root, ATOM_NS, "entry", null);
         append(entry, ATOM_NS, "id", e.getObjectId().toString());
         append(entry, ATOM_NS, "updated", time(e.getUpdated()));
         // Writes the enum constant's name, which the reader turns back into a constant with
         // ChangeType.valueOf.
         append(entry, QS_NS, "qs:change", e.getChangeType().name());
         // An entry without properties or content leaves out those elements and is still written.
         if (e.getProperties() != null) {
            for (PushEntryProperty p : e.getProperties()) {
               append(entry, QS_NS, "qs:property", null).setAttribute("name", p.getPropertyName().toString());
            }
         }
         if (e.getContent() != null) {
            // importNode with deep set to true copies the whole element tree into the output
            // document; DOM does not allow a node from another document to be appended directly.
            append(entry, ATOM_NS, "content", null)
               .appendChild(out.importNode(e.getContent().getDocumentElement(), true));
         }
      }
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(writer));
   }

   /**
    * Creates a namespaced element as the last child of parent, sets its text only when text is
    * non-null, and returns it so callers can add attributes or children.
    */
   private static Element append(Element parent, String ns, String name, String text) {
      Element e = parent.getOwnerDocument().createElementNS(ns, name);
      if (text != null) {
         e.setTextContent(text);
      }
      parent.appendChild(e);
      return e;
   }

   /**
    * Produces xsd:dateTime text, which XMLAtomFeedUnMarshaller parses back with
    * DatatypeConverter.parseDateTime.
    */
   private static String time(Calendar c) {
      return DatatypeConverter.printDateTime(c);
   }
}

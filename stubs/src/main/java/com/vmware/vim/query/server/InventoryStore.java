// Stand-in for the inventory (query) service's document store (outside code): providers' documents in memory.
package com.vmware.vim.query.server;

import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The documents providers pushed, by id (the {urn:vmware:queryservice}id attribute of their root),
 * and each provider's change log numbered by generation. Queries are evaluated as XPath over the
 * documents after their XQuery prolog (namespace declarations) is read; the object locator's
 * {@code local:providerUuid(expr)} form answers the providers of the documents expr selects.
 */
public class InventoryStore {
   public static final String QS_NS = "urn:vmware:queryservice";
   public static final String ATOM_NS = "http://www.w3.org/2005/Atom";

   private static final Pattern NAMESPACE_DECL =
         Pattern.compile("declare\\s+namespace\\s+([\\w-]+)\\s*=\\s*\"([^\"]*)\"\\s*;");
   private static final Pattern DECL = Pattern.compile("declare\\s+[^;]*;");
   private static final Pattern PROVIDER_UUID =
         Pattern.compile("local:providerUuid\\((.*)\\)\\s*return", Pattern.DOTALL);

   /** One change of a document. */
   public static final class Change {
      public final long generation;
      public final URI id;
      public final String changeType;
      public final List<String> properties;
      public final Document document;

      Change(long generation, URI id, String changeType, List<String> properties, Document document) {
         this.generation = generation;
         this.id = id;
         this.changeType = changeType;
         this.properties = properties;
         this.document = document;
      }
   }

   private final Map<URI, Document> _documents = new LinkedHashMap<>();
   private final Map<URI, String> _providerOf = new HashMap<>();
   private final Map<String, List<Change>> _log = new LinkedHashMap<>();

   /** Applies a change of a provider's document; the document is null for a delete. */
   public synchronized Change apply(String provider, URI id, String changeType, List<String> properties,
         Document document) {
      List<Change> log = _log.computeIfAbsent(provider, p -> new ArrayList<>());
      Change change = new Change(log.size() + 1, id, changeType, properties, document);
      log.add(change);
      if ("DELETE".equals(changeType)) {
         _documents.remove(id);
         _providerOf.remove(id);
      } else {
         _documents.put(id, document);
         _providerOf.put(id, provider);
      }
      return change;
   }

   /** Adds (or replaces) a provider's document, its id read from the document. */
   public Change put(String provider, Document document) {
      URI id = URI.create(document.getDocumentElement().getAttributeNS(QS_NS, "id"));
      return apply(provider, id, _documents.containsKey(id) ? "EDIT" : "CREATE", null, document);
   }

   public synchronized Document get(URI id) {
      return _documents.get(id);
   }

   /** The generation a provider reached, 0 if it pushed nothing. */
   public synchronized long generation(String provider) {
      List<Change> log = _log.get(provider);
      return log == null ? 0 : log.size();
   }

   public synchronized Set<String> providers() {
      return new java.util.TreeSet<>(_log.keySet());
   }

   /** The provider's changes after the generation, of the ids given (all if ids is empty). */
   public synchronized List<Change> changesSince(String provider, long generation, Set<URI> ids) {
      List<Change> result = new ArrayList<>();
      for (Change c : _log.getOrDefault(provider, new ArrayList<>())) {
         if (c.generation > generation && (ids.isEmpty() || ids.contains(c.id))) {
            result.add(c);
         }
      }
      return result;
   }

   /** The answer to a query: a resultSet element holding what it selects. */
   public synchronized String query(String query) throws Exception {
      Map<String, String> namespaces = new HashMap<>();
      namespaces.put("qs", QS_NS);
      Matcher m = NAMESPACE_DECL.matcher(query);
      while (m.find()) {
         namespaces.put(m.group(1), m.group(2));
      }
      // The prolog is stripped and each branch below compiles the remaining text with JAXP, which
      // evaluates XPath 1.0 and not XQuery, so queries built from XQuery-only expressions such as
      // for, let or where clauses fail to compile here, apart from the one local:providerUuid(...)
      // return form that the next pattern picks out.
      String body = DECL.matcher(query).replaceAll("").trim();
      Matcher providerUuid = PROVIDER_UUID.matcher(body);
      StringBuilder out = new StringBuilder("<resultSet>");
      if (providerUuid.find()) {
         XPathExpression expr = xpath(namespaces).compile(providerUuid.group(1));
         for (Map.Entry<URI, Document> e : _documents.entrySet()) {
            if (((NodeList) expr.evaluate(e.getValue(), XPathConstants.NODESET)).getLength() > 0) {
               out.append("<serviceRef><serviceUUID>").append(_providerOf.get(e.getKey()))
                     .append("</serviceUUID></serviceRef>");
            }
         }
      } else {
         XPathExpression expr = xpath(namespaces).compile(body);
         for (Document d : _documents.values()) {
            NodeList nodes = (NodeList) expr.evaluate(d, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
               out.append(toXml(nodes.item(i)));
            }
         }
      }
      return out.append("</resultSet>").toString();
   }

   /** The content feed of a provider's changes after the generation (see XMLAtomFeedUnMarshaller of 004). */
   public synchronized String feed(String provider, long generation, Set<URI> ids, boolean withContent)
         throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Document out = dbf.newDocumentBuilder().newDocument();
      Element feed = out.createElementNS(ATOM_NS, "feed");
      feed.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:qs", QS_NS);
      feed.setAttributeNS(QS_NS, "qs:provider", provider);
      feed.setAttributeNS(QS_NS, "qs:generation", Long.toString(generation(provider)));
      out.appendChild(feed);
      for (Change c : changesSince(provider, generation, ids)) {
         Element entry = child(feed, ATOM_NS, "entry", null);
         child(entry, ATOM_NS, "id", c.id.toString());
         child(entry, QS_NS, "qs:change", c.changeType);
         if (c.document != null) {
            Element root = c.document.getDocumentElement();
            child(entry, QS_NS, "qs:type", new javax.xml.namespace.QName(root.getNamespaceURI(),
                  root.getLocalName()).toString());
            if (withContent) {
               child(entry, ATOM_NS, "content", null).appendChild(out.importNode(root, true));
            }
         }
         if (c.properties != null) {
            for (String p : c.properties) {
               child(entry, QS_NS, "qs:property", null).setAttribute("name", p);
            }
         }
      }
      return toXml(out);
   }

   private static Element child(Element parent, String ns, String name, String text) {
      Element e = parent.getOwnerDocument().createElementNS(ns, name);
      if (text != null) {
         e.setTextContent(text);
      }
      parent.appendChild(e);
      return e;
   }

   private static XPath xpath(Map<String, String> namespaces) {
      XPath xpath = XPathFactory.newInstance().newXPath();
      xpath.setNamespaceContext(new NamespaceContext() {
         @Override
         public String getNamespaceURI(String prefix) {
            return namespaces.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
         }

         @Override
         public String getPrefix(String uri) {
            return null;
         }

         @Override
         public java.util.Iterator<String> getPrefixes(String uri) {
            return null;
         }
      });
      return xpath;
   }

   static String toXml(Node node) throws Exception {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(node), new StreamResult(w));
      return w.toString();
   }
}

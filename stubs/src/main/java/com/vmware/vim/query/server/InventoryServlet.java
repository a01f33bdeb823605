// Stand-in for the inventory (query) service's HTTP endpoints (outside code).
package com.vmware.vim.query.server;

import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.server.session.Session;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Login by ticket and logout under /login/; under /secure/ (logged-in sessions only, else 401):
 * queries, documents by id, provider feeds, status and the providers' pushed feeds.
 */
class InventoryServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;

   private final transient InventoryServer _server;

   InventoryServlet(InventoryServer server) {
      _server = server;
   }

   @Override
   protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      String path = req.getRequestURI();
      try {
         if (path.startsWith("/login/")) {
            login(req, resp);
            return;
         }
         Session session = _server.session(req);
         if (session == null || session.getAuthData() == null) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
         }
         InventoryStore store = _server.getStore();
         if (path.equals("/secure/query/") && "POST".equals(req.getMethod())) {
            String query = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            send(resp, store.query(query));
         } else if (path.equals("/secure/query/N2R")) {
            Document doc = store.get(URI.create(req.getQueryString()));
            if (doc == null) {
               resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
               send(resp, InventoryStore.toXml(doc));
            }
         } else if (path.equals("/secure/atom")) {
            String provider = req.getParameter("providerid");
            String generation = req.getHeader("X-Vmomi-If-Modified-Since-Generation");
            Set<URI> ids = new HashSet<>();
            for (String h : Collections.list(req.getHeaders("X-QueryService-Query-Object-Id-Filter"))) {
               for (String id : h.split(",")) {
                  ids.add(URI.create(id));
               }
            }
            send(resp, store.feed(provider, generation != null ? Long.parseLong(generation) : 0, ids,
                  "true".equals(req.getHeader("X-Notification-Include-Content"))));
         } else if (path.equals("/secure/status/")) {
            StringBuilder status = new StringBuilder("<status>");
            for (String p : store.providers()) {
               status.append("<provider id=\"").append(p).append("\" generation=\"")
                     .append(store.generation(p)).append("\"/>");
            }
            send(resp, status.append("</status>").toString());
         } else if (path.equals("/secure/provider/atom/") && "POST".equals(req.getMethod())) {
            push(URLDecoder.decode(req.getHeader("X-QueryService-Provider-Uuid"), "UTF-8"), req);
            resp.setStatus(HttpServletResponse.SC_OK);
         } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
         }
      } catch (IllegalArgumentException e) {
         resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
      } catch (Exception e) {
         resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
      }
   }

   private void login(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      String action = req.getParameter("action");
      Session session = _server.session(req);
      if ("logout".equals(action)) {
         if (session != null) {
            session.closeSession();
         }
         return;
      }
      String user = "loginByTicket".equals(action) ? _server.redeemTicket(req.getParameter("ticket")) : null;
      if (user == null) {
         resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
         return;
      }
      if (session == null) {
         session = _server.createSession();
         Cookie cookie = new Cookie(MethodCall.SESSION_COOKIE, session.getId());
         cookie.setPath("/");
         cookie.setHttpOnly(true);
         resp.addCookie(cookie);
      }
      InventoryServer.login(session, user);
   }

   /** Applies a pushed Atom feed: each entry's id, change type, changed properties and content. */
   private void push(String provider, HttpServletRequest req) throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Element feed = dbf.newDocumentBuilder().parse(req.getInputStream()).getDocumentElement();
      for (Element entry : children(feed, InventoryStore.ATOM_NS, "entry")) {
         URI id = URI.create(children(entry, InventoryStore.ATOM_NS, "id").get(0).getTextContent().trim());
         String change = children(entry, InventoryStore.QS_NS, "change").get(0).getTextContent().trim();
         List<String> properties = new ArrayList<>();
         for (Element p : children(entry, InventoryStore.QS_NS, "property")) {
            properties.add(p.getAttribute("name"));
         }
         Document doc = null;
         List<Element> content = children(entry, InventoryStore.ATOM_NS, "content");
         if (!content.isEmpty()) {
            for (Node n = content.get(0).getFirstChild(); n != null && doc == null; n = n.getNextSibling()) {
               if (n instanceof Element) {
                  doc = dbf.newDocumentBuilder().newDocument();
                  doc.appendChild(doc.importNode(n, true));
               }
            }
         }
         if (!"DELETE".equals(change) && doc == null) {
            throw new IllegalArgumentException("Entry " + id + " has no content");
         }
         _server.getStore().apply(provider, id, change, properties.isEmpty() ? null : properties, doc);
      }
   }

   private static List<Element> children(Element parent, String ns, String name) {
      List<Element> result = new ArrayList<>();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
            result.add((Element) n);
         }
      }
      return result;
   }

   private static void send(HttpServletResponse resp, String xml) throws IOException {
      resp.setContentType("text/xml; charset=UTF-8");
      resp.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
   }
}

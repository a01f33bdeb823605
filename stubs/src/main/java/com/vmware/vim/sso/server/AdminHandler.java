// Stand-in for the sign-in service admin service: principals, groups, solution users, roles and STS certificates (outside code).
package com.vmware.vim.sso.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.impl.SamlTokenImpl;
import com.vmware.vim.sso.client.impl.SsoWire;
import com.vmware.vim.sso.client.impl.TokenXml;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers admin requests over {@link SsoServer#getDirectory()}. The STS certificates and the
 * domain name are open to anonymous clients; lookups need a valid token; changes need a token of
 * an administrator. A holder-of-key token counts only with a request signed by its key.
 */
final class AdminHandler {
   private final SsoServer _server;

   AdminHandler(SsoServer server) {
      _server = server;
   }

   /**
    * Requests here are JSON objects naming an operation in "op", whereas the real admin service is
    * called through vmomi (SOAP); only the cases below exist, and any other name gives a 400
    * fault.
    */
   String handle(JsonNode req, String body, HttpExchange exchange) throws Exception {
      SamlTokenImpl caller = caller(body, exchange);
      SsoDirectory dir = _server.getDirectory();
      String op = req.path("op").asText();
      Object result;
      switch (op) {
      case "issuersCertificates":
      case "trustedCertificates":
         result = Collections.singletonList(
               SsoWire.encodeCertificate(_server.getSigningCertificate()));
         break;
      case "systemDomainName":
         result = dir.getDomain();
         break;
      case "findGroup": {
         authenticated(caller);
         PrincipalId id = PrincipalId.parse(req.path("name").asText());
         SsoDirectory.Group g = inDomain(id) ? dir.getGroup(id.getName()) : null;
         result = g != null ? group(g) : null;
         break;
      }
      case "find": {
         authenticated(caller);
         int limit = req.path("limit").asInt(Integer.MAX_VALUE);
         String domain = req.path("domain").asText(null);
         List<Object> groups = new ArrayList<Object>();
         List<Object> solutions = new ArrayList<Object>();
         if (domain == null || domain.equalsIgnoreCase(dir.getDomain())) {
            String text = req.path("search").asText(null);
            for (SsoDirectory.Group g : dir.searchGroups(text)) {
               if (groups.size() < limit) {
                  groups.add(group(g));
               }
            }
            for (SsoDirectory.Principal p : dir.searchPrincipals(text)) {
               if (p.isSolution() && solutions.size() < limit) {
                  Map<String, Object> s = new LinkedHashMap<String, Object>();
                  s.put("id", id(p.name));
                  s.put("certificate", SsoWire.encodeCertificate(p.certificate));
                  s.put("description", p.description);
                  solutions.add(s);
               }
            }
         }
         Map<String, Object> r = new LinkedHashMap<String, Object>();
         r.put("groups", groups);
         r.put("solutionUsers", solutions);
         result = r;
         break;
      }
      case "createLocalSolutionUser": {
         administrator(caller);
         X509Certificate cert;
         try {
            cert = SsoWire.decodeCertificate(req.path("certificate").asText(""));
         } catch (CertificateException e) {
            throw invalid("Solution user needs a certificate");
         }
         String name = req.path("name").asText(null);
         try {
            dir.addSolutionUser(name, cert, req.path("description").asText(null));
         } catch (IllegalArgumentException e) {
            throw invalid(e.getMessage());
         }
         result = id(name);
         break;
      }
      case "createLocalGroup": {
         administrator(caller);
         String name = req.path("name").asText(null);
         try {
            dir.addGroup(name, req.path("description").asText(null));
         } catch (IllegalArgumentException e) {
            throw invalid(e.getMessage());
         }
         result = id(name);
         break;
      }
      case "deleteLocalPrincipal":
         administrator(caller);
         if (!dir.delete(req.path("name").asText(null))) {
            throw invalid("No such principal: " + req.path("name").asText(null));
         }
         result = null;
         break;
      case "addUserToLocalGroup": {
         administrator(caller);
         PrincipalId id = PrincipalId.parse(req.path("principal").asText());
         if (!inDomain(id)) {
            throw invalid("Not a principal of the system domain: " + id);
         }
         try {
            result = dir.addToGroup(id.getName(), req.path("group").asText(null));
         } catch (IllegalArgumentException e) {
            throw invalid(e.getMessage());
         }
         break;
      }
      case "setRole":
      case "grantWSTrustRole": {
         administrator(caller);
         PrincipalId id = PrincipalId.parse(req.path("principal").asText());
         String role = req.path("role").asText();
         result = inDomain(id) && (op.equals("setRole") ? dir.setRole(id.getName(), role)
               : dir.grantWsTrustRole(id.getName(), role));
         break;
      }
      default:
         throw new SsoServer.Fault(400, SsoWire.FAULT_BAD_REQUEST, "Unknown operation: " + op);
      }
      return SsoWire.JSON.writeValueAsString(Collections.singletonMap("result", result));
   }

   /** The token the request carries, checked, or null for an anonymous request. */
   private SamlTokenImpl caller(String body, HttpExchange exchange) throws SsoServer.Fault {
      String token = exchange.getRequestHeaders().getFirst(SsoWire.HDR_TOKEN);
      if (token == null) {
         return null;
      }
      SamlTokenImpl t;
      try {
         t = TokenXml.parse(SsoWire.decode(token),
               new X509Certificate[] { _server.getSigningCertificate() },
               _server.getClockToleranceSecs());
      } catch (InvalidTokenException | IllegalArgumentException e) {
         throw new SsoServer.Fault(401, SsoWire.FAULT_NOT_AUTHENTICATED, e.getMessage());
      }
      if (t.getConfirmationCertificate() != null && !SsoWire.verify(body,
            exchange.getRequestHeaders().getFirst(SsoWire.HDR_SIGNATURE),
            t.getConfirmationCertificate().getPublicKey())) {
         throw new SsoServer.Fault(401, SsoWire.FAULT_NOT_AUTHENTICATED,
               "Request is not signed by the holder of the token");
      }
      return t;
   }

   private static void authenticated(SamlTokenImpl caller) throws SsoServer.Fault {
      if (caller == null) {
         throw new SsoServer.Fault(401, SsoWire.FAULT_NOT_AUTHENTICATED, "Sign in first");
      }
   }

   private void administrator(SamlTokenImpl caller) throws SsoServer.Fault {
      authenticated(caller);
      PrincipalId subject = caller.getSubject();
      if (!inDomain(subject) || !_server.getDirectory().isAdministrator(subject.getName())) {
         throw new SsoServer.Fault(403, SsoWire.FAULT_NO_PERMISSION,
               subject + " is not an administrator");
      }
   }

   private boolean inDomain(PrincipalId id) {
      return id.getDomain().equalsIgnoreCase(_server.getDirectory().getDomain());
   }

   private String id(String name) {
      return new PrincipalId(name, _server.getDirectory().getDomain()).toString();
   }

   private Map<String, Object> group(SsoDirectory.Group g) {
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      m.put("id", id(g.name));
      m.put("description", g.description);
      return m;
   }

   private static SsoServer.Fault invalid(String message) {
      return new SsoServer.Fault(400, SsoWire.FAULT_INVALID_PRINCIPAL, message);
   }
}

// Stand-in for the sign-in service token service (STS): issues signed tokens (outside code).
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
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Answers token requests: by user name and password, by a solution user's certificate (also
 * acting as the subject of another token), or by exchanging a token (renewal or delegation). A
 * request sent with a certificate must be signed with its key, and the token is then bound to
 * that certificate (holder-of-key); otherwise the token is a bearer token.
 */
final class StsHandler {
   private final SsoServer _server;

   StsHandler(SsoServer server) {
      _server = server;
   }

   String handle(JsonNode req, String body, HttpExchange exchange) throws Exception {
      long skew = Math.abs(System.currentTimeMillis() - req.path("timestamp").asLong(0));
      if (skew > _server.getClockToleranceSecs() * 1000L) {
         throw new SsoServer.Fault(400, SsoWire.FAULT_TIME,
               "Request time differs from the STS clock by " + skew / 1000 + " s");
      }
      X509Certificate holder = provenHolder(body, exchange);
      long lifetime = req.path("lifetime").asLong(0);
      if (lifetime <= 0) {
         throw new SsoServer.Fault(400, SsoWire.FAULT_BAD_REQUEST, "Lifetime must be positive");
      }

      SsoDirectory dir = _server.getDirectory();
      PrincipalId subject;
      List<PrincipalId> groups;
      boolean solution;
      List<String> chain = new ArrayList<String>();
      // The kind of sign-in is read from a JSON field here, whereas the real token service takes
      // WS-Trust RequestSecurityToken messages that carry the credentials in WS-Security headers.
      String grant = req.path("grant").asText();
      if ("password".equals(grant)) {
         SsoDirectory.Principal user = dir.authenticate(localName(req.path("user").asText()),
               req.path("password").asText(null));
         if (user == null) {
            throw rejected("Wrong user name or password");
         }
         subject = new PrincipalId(user.name, dir.getDomain());
         groups = groupIds(user.name);
         solution = false;
      } else if ("certificate".equals(grant)) {
         if (holder == null) {
            throw rejected("Signing in by certificate needs a signed request");
         }
         SsoDirectory.Principal solutionUser = dir.findSolutionUser(holder);
         if (solutionUser == null) {
            throw rejected("No solution user has this certificate");
         }
         if (!req.path("actAs").isNull() && !req.path("actAs").isMissingNode()) {
            SamlTokenImpl actAs = parse(req.path("actAs").asText());
            if (!actAs.isDelegable()) {
               throw rejected("The act-as token may not be delegated");
            }
            subject = actAs.getSubject();
            groups = actAs.getGroupList();
            solution = actAs.isSolution();
            chain.addAll(actAs.getDelegationChain());
            chain.add(new PrincipalId(solutionUser.name, dir.getDomain()).toString());
         } else {
            subject = new PrincipalId(solutionUser.name, dir.getDomain());
            groups = groupIds(solutionUser.name);
            solution = true;
         }
      } else if ("token".equals(grant)) {
         SamlTokenImpl token = parse(req.path("token").asText(null));
         if (token.getConfirmationCertificate() != null
               && !token.getConfirmationCertificate().equals(holder)) {
            throw rejected("A holder-of-key token must be presented by its holder");
         }
         subject = token.getSubject();
         groups = token.getGroupList();
         solution = token.isSolution();
         chain.addAll(token.getDelegationChain());
         String delegateTo = req.path("delegateTo").asText(null);
         if (delegateTo != null) {
            if (!token.isDelegable()) {
               throw rejected("The token may not be delegated");
            }
            chain.add(delegateTo);
         }
      } else {
         throw new SsoServer.Fault(400, SsoWire.FAULT_BAD_REQUEST, "Unknown grant: " + grant);
      }

      Set<String> audience = new LinkedHashSet<String>();
      for (JsonNode a : req.path("audience")) {
         audience.add(a.asText());
      }
      Date start = new Date();
      SamlTokenImpl token = new SamlTokenImpl("_" + UUID.randomUUID(),
            _server.getStsUrl().toString(), subject, groups, solution, start,
            new Date(start.getTime() + lifetime * 1000L), audience, holder,
            req.path("delegable").asBoolean(false), chain, null);
      return TokenXml.sign(token, _server.getSigningKey(), _server.getSigningCertificate());
   }

   /** The certificate sent with the request, once the body signature verifies with its key. */
   private static X509Certificate provenHolder(String body, HttpExchange exchange)
         throws SsoServer.Fault {
      String cert = exchange.getRequestHeaders().getFirst(SsoWire.HDR_CERTIFICATE);
      if (cert == null) {
         return null;
      }
      X509Certificate holder;
      try {
         holder = SsoWire.decodeCertificate(cert);
         holder.checkValidity();
      } catch (CertificateException e) {
         throw rejected("Unusable holder certificate: " + e.getMessage());
      }
      if (!SsoWire.verify(body, exchange.getRequestHeaders().getFirst(SsoWire.HDR_SIGNATURE),
            holder.getPublicKey())) {
         throw rejected("Request signature does not match the holder certificate");
      }
      return holder;
   }

   private SamlTokenImpl parse(String xml) throws SsoServer.Fault {
      try {
         return TokenXml.parse(xml, new X509Certificate[] { _server.getSigningCertificate() },
               _server.getClockToleranceSecs());
      } catch (InvalidTokenException e) {
         throw new SsoServer.Fault(400, SsoWire.FAULT_INVALID_TOKEN, e.getMessage());
      }
   }

   private List<PrincipalId> groupIds(String principal) {
      List<PrincipalId> ids = new ArrayList<PrincipalId>();
      for (String g : _server.getDirectory().groupsOf(principal)) {
         ids.add(new PrincipalId(g, _server.getDirectory().getDomain()));
      }
      return ids;
   }

   /** "name" or "name@domain" of the system domain (other domains are unknown). */
   private String localName(String user) {
      int at = user.lastIndexOf('@');
      if (at < 0) {
         return user;
      }
      return user.substring(at + 1).equalsIgnoreCase(_server.getDirectory().getDomain())
            ? user.substring(0, at) : null;
   }

   private static SsoServer.Fault rejected(String message) {
      return new SsoServer.Fault(403, SsoWire.FAULT_REJECTED, message);
   }
}

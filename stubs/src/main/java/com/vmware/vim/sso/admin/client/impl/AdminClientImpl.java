// Stand-in for the sign-in service admin client implementation (outside code).
package com.vmware.vim.sso.admin.client.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.exception.ConnectionException;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.client.impl.SsoWire;
import com.vmware.vim.vmomi.client.http.impl.HttpProtocolBindingImpl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Calls the admin service stand-in: one JSON request per operation, with the token (and, for a
 * holder-of-key token, a signature of the request by its key) when the client is not anonymous.
 */
public class AdminClientImpl implements AdminClient, ServerConfigurator,
      IdentitySourceManagement, DomainManagement, PrincipalManagement, PrincipalDiscovery,
      RoleManagement {
   /**
    * Unlike the library's client, which makes VMOMI SOAP calls to the admin service, this stub
    * posts each operation as a single JSON object whose "op" field names it. It puts the token XML
    * in a header, adds a signature of the body when the client has a holder-of-key private key,
    * and turns fault codes into InvalidPrincipalException, SecurityException or InternalError. One
    * object serves as every service view.
    */
   private final VmomiClientConfiguration _config;
   private final ClientConfiguration.AuthenticationData _auth;
   private volatile boolean _disposed;

   public AdminClientImpl(VmomiClientConfiguration config, ClientConfiguration clientConfig) {
      _config = config;
      _auth = clientConfig != null ? clientConfig.getAuthenticationData() : null;
   }

   @Override
   public ServerConfigurator getServerConfigurator() {
      return this;
   }

   @Override
   public IdentitySourceManagement getIdentitySourceManagement() {
      return this;
   }

   @Override
   public DomainManagement getDomainManagement() {
      return this;
   }

   @Override
   public PrincipalManagement getPrincipalManagement() {
      return this;
   }

   @Override
   public PrincipalDiscovery getPrincipalDiscovery() {
      return this;
   }

   @Override
   public RoleManagement getRoleManagement() {
      return this;
   }

   @Override
   public void dispose() {
      _disposed = true;
   }

   @Override
   public Set<X509Certificate> getIssuersCertificates() {
      return certificates(call("issuersCertificates", args()));
   }

   @Override
   public Set<X509Certificate> getTrustedCertificates() {
      return certificates(call("trustedCertificates", args()));
   }

   @Override
   public String getSystemDomainName() {
      return call("systemDomainName", args()).asText();
   }

   @Override
   public PrincipalId createLocalSolutionUser(String name, SolutionDetails details) {
      Map<String, Object> a = args("name", name, "description", details.getDescription());
      a.put("certificate", details.getCertificate() != null
            ? SsoWire.encodeCertificate(details.getCertificate()) : null);
      return PrincipalId.parse(call("createLocalSolutionUser", a).asText());
   }

   @Override
   public PrincipalId createLocalGroup(String name, GroupDetails details) {
      return PrincipalId.parse(call("createLocalGroup",
            args("name", name, "description", details != null ? details.getDescription() : null))
            .asText());
   }

   @Override
   public void deleteLocalPrincipal(String name) {
      call("deleteLocalPrincipal", args("name", name));
   }

   @Override
   public boolean addUserToLocalGroup(PrincipalId principal, String groupName) {
      return call("addUserToLocalGroup",
            args("principal", principal.toString(), "group", groupName)).asBoolean();
   }

   @Override
   public Group findGroup(String groupName) {
      JsonNode g = call("findGroup", args("name", groupName));
      return g.isNull() ? null : group(g);
   }

   @Override
   public SearchResult find(SearchCriteria criteria, int limit) {
      Map<String, Object> a = args("search", criteria.getSearchString(), "domain",
            criteria.getDomain());
      a.put("limit", limit);
      JsonNode r = call("find", a);
      Set<Group> groups = new LinkedHashSet<Group>();
      for (JsonNode g : r.path("groups")) {
         groups.add(group(g));
      }
      Set<SolutionUser> solutions = new LinkedHashSet<SolutionUser>();
      for (JsonNode s : r.path("solutionUsers")) {
         try {
            solutions.add(new SolutionUser(PrincipalId.parse(s.path("id").asText()),
                  new SolutionDetails(SsoWire.decodeCertificate(s.path("certificate").asText()),
                        s.path("description").asText(null))));
         } catch (CertificateException e) {
            throw new InternalError("Admin service sent a bad certificate", e);
         }
      }
      return new SearchResult(groups, solutions);
   }

   @Override
   public boolean setRole(PrincipalId principal, Role role) {
      return call("setRole", args("principal", principal.toString(), "role", role.name()))
            .asBoolean();
   }

   @Override
   public boolean grantWSTrustRole(PrincipalId principal, WSTrustRole role) {
      return call("grantWSTrustRole",
            args("principal", principal.toString(), "role", role.name())).asBoolean();
   }

   private static Group group(JsonNode g) {
      return new Group(PrincipalId.parse(g.path("id").asText()),
            new GroupDetails(g.path("description").asText(null)));
   }

   private static Set<X509Certificate> certificates(JsonNode list) {
      Set<X509Certificate> certs = new LinkedHashSet<X509Certificate>();
      try {
         for (JsonNode c : list) {
            certs.add(SsoWire.decodeCertificate(c.asText()));
         }
      } catch (CertificateException e) {
         throw new InternalError("Admin service sent a bad certificate", e);
      }
      return certs;
   }

   private static Map<String, Object> args(String... namesAndValues) {
      Map<String, Object> a = new LinkedHashMap<String, Object>();
      for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
         a.put(namesAndValues[i], namesAndValues[i + 1]);
      }
      return a;
   }

   private JsonNode call(String op, Map<String, Object> args) {
      if (_disposed) {
         throw new IllegalStateException("Admin client is disposed");
      }
      Map<String, String> headers = new HashMap<String, String>();
      String body;
      try {
         args.put("op", op);
         body = SsoWire.JSON.writeValueAsString(args);
         if (_auth != null && _auth.getToken() != null) {
            headers.put(SsoWire.HDR_TOKEN, SsoWire.encode(_auth.getToken().toXml()));
            if (_auth.getPrivateKey() != null) {
               headers.put(SsoWire.HDR_SIGNATURE, SsoWire.sign(body, _auth.getPrivateKey()));
            }
         }
      } catch (IOException | GeneralSecurityException e) {
         throw new IllegalStateException("Cannot build the admin request", e);
      }
      SsoWire.Response resp;
      try {
         resp = SsoWire.post(_config.getServerUri().toURL(), body, headers, trustManager());
      } catch (IOException e) {
         throw new ConnectionException("Cannot reach the admin service at "
               + _config.getServerUri() + ": " + e.getMessage(), e);
      }
      if (resp.status == 200) {
         try {
            return SsoWire.JSON.readTree(resp.body).path("result");
         } catch (IOException e) {
            throw new InternalError("Admin service sent a malformed answer", e);
         }
      }
      if (SsoWire.FAULT_INVALID_PRINCIPAL.equals(resp.fault)) {
         throw new InvalidPrincipalException(resp.body);
      }
      if (SsoWire.FAULT_NOT_AUTHENTICATED.equals(resp.fault)
            || SsoWire.FAULT_NO_PERMISSION.equals(resp.fault)) {
         throw new SecurityException(resp.body);
      }
      throw new InternalError("Admin service answered " + resp.status + ": " + resp.body);
   }

   /** Trusts chains to the trust store, else asks the thumbprint verifier. */
   private X509TrustManager trustManager() {
      final VmomiClientConfiguration.SslConfiguration ssl = _config.getSslConfiguration();
      return HttpProtocolBindingImpl.verifyingTrustManager(
            SsoWire.pinned(trustStoreCertificates(ssl != null ? ssl.getTrustStore() : null), null),
            ssl != null ? ssl.getThumbprintVerifier() : null);
   }

   private static X509Certificate[] trustStoreCertificates(KeyStore trustStore) {
      List<X509Certificate> certs = new ArrayList<X509Certificate>();
      if (trustStore != null) {
         try {
            for (String alias : Collections.list(trustStore.aliases())) {
               Certificate c = trustStore.getCertificate(alias);
               if (c instanceof X509Certificate) {
                  certs.add((X509Certificate) c);
               }
            }
         } catch (GeneralSecurityException e) {
            // an unloaded trust store trusts nothing
         }
      }
      return certs.toArray(new X509Certificate[0]);
   }
}

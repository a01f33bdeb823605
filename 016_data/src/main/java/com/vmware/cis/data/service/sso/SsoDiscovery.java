/*
 * Resolves where the SSO token and administration services live and builds a token-service client
 * configuration from them. A lookup-service stub is queried by service type, either for its own
 * site or across all SSO domains, and each returned record is searched for one wsTrust and one
 * vmomi endpoint, which are paired in an SsoEndpoints value with final fields.
 * createStsClientConfig then takes such a pair: it opens an administration client over the admin
 * endpoint, fetches and decodes the STS issuer certificates, shuts the client down, and combines
 * those certificates with the trust store's trusted entries and the STS URL. Lookup and admin-call
 * failures surface as PeerServiceException; undecodable certificate data surfaces as
 * IllegalArgumentException.
 */
package com.vmware.cis.data.service.sso;

import com.vmware.cis.data.internal.adapters.lookup.LsBasedServiceLocator;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.service.exception.PeerServiceException;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.sso.admin.client.common.SiteAffinityServerEndpointProvider;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.ConnectionConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.HolderOfKeyConfig;
import com.vmware.vim.sso.client.util.codec.Base64;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.exception.RemoteException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStore.Entry;
import java.security.KeyStore.TrustedCertificateEntry;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovers the information needed to interact with the SSO service. For
 * example: endpoints for the Security Token and SSO administration services and
 * the issuer certificates of the STS service.
 */
public final class SsoDiscovery {
   /**
    * Type name passed to CertificateFactory.getInstance; the Java platform is required to provide
    * an X.509 factory, so its absence is reported as an internal error.
    */
   private static final String CERT_TYPE_X509 = "X.509";

   /**
    * Service type used as the lookup filter by both discovery methods, so both see the same kind
    * of records.
    */
   private static final ServiceType SERVICE_TYPE_SSO = new ServiceType(
         "com.vmware.cis", "cs.identity");

   /**
    * Each endpoint type is a (protocol, type) pair; endpointTypeEquals compares both parts, so a
    * record's endpoint matches only when protocol and type are both equal.
    */
   private static final EndpointType ENDPOINT_TYPE_STS = new EndpointType(
         "wsTrust", "com.vmware.cis.cs.identity.sso");
   private static final EndpointType ENDPOINT_TYPE_SSOADMIN = new EndpointType(
         "vmomi", "com.vmware.cis.cs.identity.admin");

   private static final Logger logger = LoggerFactory
         .getLogger(SsoDiscovery.class);

   /** The EVDATIX metadata context. */
   private final VmodlContext _evdatixContext;
   /** Local factory for creating {@link HttpConfiguration} objects. */
   private final HttpConfigurationFactory _vlsiHttpConfigFactory;

   /**
    * Contains endpoints discovered for the main SSO services (SSO STS service
    * and SSO administration service).
    */
   public static final class SsoEndpoints {
      private final URI stsAddress;
      private final URI adminAddress;

      /**
       * Creates a new instance of this object.
       *
       * @param stsAddress A URI representing the STS service endpoint.
       * @param adminAddress A URI representing the SSO administration service
       *           endpoint.
       */
      public SsoEndpoints(URI stsAddress, URI adminAddress) {
         // Both addresses are checked here, so the getters never return null and callers need no
         // null checks.
         Validate.notNull(stsAddress, "The stsAddress is required.");
         Validate.notNull(adminAddress, "The adminAddress is required.");
         this.stsAddress = stsAddress;
         this.adminAddress = adminAddress;
      }

      /**
       * Gets the STS service endpoint.
       *
       * @return A URI representing the STS service endpoint.
       */
      public URI getStsAddress() {
         return stsAddress;
      }

      /**
       * Gets the SSO administration service endpoint.
       *
       * @return A URI representing the SSO administration service endpoint.
       */
      public URI getAdminAddress() {
         return adminAddress;
      }
   }

   /**
    * Creates a new instance of this object.
    *
    * @param evdatixContext The EVDATIX metadata context.
    * @param vlsiHttpConfigFactory The factory for creating
    *           {@link HttpConfiguration}s which can be used to create VLSI
    *           service connections.
    */
   public SsoDiscovery(
      VmodlContext evdatixContext,
      HttpConfigurationFactory vlsiHttpConfigFactory) {
      // Validate.notNull throws NullPointerException with the given message, so a bad argument
      // fails at construction rather than on first use.
      Validate.notNull(evdatixContext, "The evdatixContext is required.");
      Validate.notNull(
            vlsiHttpConfigFactory, "The vlsiHttpConfigFactory is required.");

      _evdatixContext = evdatixContext;
      _vlsiHttpConfigFactory = vlsiHttpConfigFactory;
   }

   /**
    * Discovers the main SSO service endpoints.
    *
    * @param lookupService {@link ServiceRegistration} stub used as entry-point
    *           to the lookup service in the local SSO domain.
    * @return an {@link SsoEndpoints} object.
    */
   public SsoEndpoints findSsoEndpoints(ServiceRegistration lookupService) {
      String lsSiteId;
      Info[] ssoServices;
      try {
         // The site id narrows the search to the lookup service's own site and is reused in the
         // error message below.
         lsSiteId = lookupService.getSiteId();

         final Filter filter = new Filter();
         filter.setServiceType(SERVICE_TYPE_SSO);
         filter.setSiteId(lsSiteId);

         // The remote list call can fail with RuntimeFault or RemoteException; both are wrapped so
         // callers handle one exception type.
         ssoServices = lookupService.list(filter);
      } catch (RuntimeFault | RemoteException e) {
         throw new PeerServiceException("Lookup for SSO service location failed: " + e.getMessage(), e);
      }
      // ArrayUtils.isEmpty treats a null result the same as an empty array, so both end in
      // PeerServiceException instead of a NullPointerException.
      if (ArrayUtils.isEmpty(ssoServices)) {
         throw new PeerServiceException("No SSO service information entries found in " +
                                        "site " + lsSiteId);
      }

      // When the site has several SSO records, the first one returned is used and the rest are
      // only counted in the trace log.
      Info ssoService = ssoServices[0];
      logger.trace("Found {} SSO service records in site {}. Using: {}",
            ssoServices.length, lsSiteId, ssoService);

      // Each lookup throws PeerServiceException if the record lacks that endpoint type, so a
      // half-filled SsoEndpoints is never built.
      final URI stsAddress = findEndpoint(ssoService, ENDPOINT_TYPE_STS);
      final URI adminAddress = findEndpoint(ssoService, ENDPOINT_TYPE_SSOADMIN);
      logger
            .debug(
               "Discovered SSO services endpoints:\n"
                     + "\tAdmin service = {}\n"
                     + "\tToken service = {}",
               adminAddress,
               stsAddress);

      final SsoEndpoints ssoEndpoints = new SsoEndpoints(stsAddress,
            adminAddress);
      return ssoEndpoints;
   }

   /**
    * Discovers the main SSO service endpoints in all SSO domains, keyed by
    * SSO domain.
    */
   public Map<SsoDomain, SsoEndpoints> findMultiSsoDomainSsoEndpoints(ServiceRegistration lookupService) {
      Info[] ssoServices;
      try {
         final Filter filter = new Filter();
         filter.setServiceType(SERVICE_TYPE_SSO);
         // Unlike findSsoEndpoints, no site id is set; searching all SSO domains yields one record
         // per registered SSO service.
         filter.setSearchAllSsoDomains(true);

         ssoServices = lookupService.list(filter);
      } catch (RuntimeFault | RemoteException e) {
         throw new PeerServiceException("Lookup for SSO service location failed: " + e.getMessage(), e);
      }
      // A null or empty result means no domain has an SSO service, which is treated as a peer
      // failure rather than an empty map.
      if (ArrayUtils.isEmpty(ssoServices)) {
         throw new PeerServiceException("No SSO service information entries found in neither SSO domain.");
      }

      logger.trace("Found {} SSO service records.", ssoServices.length);

      // LinkedHashMap keeps the lookup's record order in the returned map; a record whose
      // SsoDomain equals an earlier key replaces that key's endpoints but keeps its first
      // position.
      final Map<SsoDomain, SsoEndpoints> ssoEndpointsByDomain = new LinkedHashMap<>(ssoServices.length);
      for (Info ssoService : ssoServices) {
         final SsoDomain ssoDomain = LsBasedServiceLocator.extractSsoDomain(ssoService);
         // The assert only runs with assertions enabled; the getName call below needs a non-null
         // domain either way.
         assert ssoDomain != null;

         // A missing endpoint in any one domain's record aborts the whole call, so the map holds
         // either every domain or nothing.
         final URI stsAddress = findEndpoint(ssoService, ENDPOINT_TYPE_STS);
         final URI adminAddress = findEndpoint(ssoService, ENDPOINT_TYPE_SSOADMIN);
         logger.debug(
            "Discovered SSO services endpoints from SSO domain {}:\n" +
            "\tAdmin service = {}\n" +
            "\tToken service = {}",
            ssoDomain.getName(), adminAddress, stsAddress);

         final SsoEndpoints ssoEndpoints = new SsoEndpoints(stsAddress, adminAddress);
         ssoEndpointsByDomain.put(ssoDomain, ssoEndpoints);
      }
      return ssoEndpointsByDomain;
   }

   /**
    * Creates a client configuration for the SSO STS service.
    *
    * @param ssoEndpoints SSO service endpoints. See
    *           {@link #findSsoEndpoints(ServiceRegistration)}.
    * @param trustStore The local certificate store with trusted entries used to
    *           authenticate the SSO server.
    * @param hokConfig HoK configuration for the Security Token. See
    *           {@link HolderOfKeyConfig}.
    * @return A {@link SecurityTokenServiceConfig} object.
    */
   public SecurityTokenServiceConfig createStsClientConfig(SsoEndpoints ssoEndpoints,
                                                           KeyStore trustStore,
                                                           HolderOfKeyConfig hokConfig) {
      // Both inputs are required; hokConfig is passed through unchecked to the STS configuration.
      Validate.notNull(
            ssoEndpoints, "Argument `ssoEndpoints' is required.");
      Validate.notNull(
            trustStore, "Argument `trustStore' is required.");

      // Collect STS issuer certificates
      Set<X509Certificate> issuerCertificates;
      {
         // Declared outside the try so the finally block can see whether a client was actually
         // created; if createSsoAdminClient throws, it stays null and nothing is shut down.
         Client adminClient = null;
         try {
            adminClient = createSsoAdminClient(ssoEndpoints.adminAddress, trustStore);

            // The service instance stub is needed first because its service content supplies the
            // managed-object reference for the configuration management stub.
            final ServiceInstance ssoSvcInstance =
               adminClient.createStub(ServiceInstance.class, "SsoAdminServiceInstance");
            final ConfigurationManagementService configMgmt =
               adminClient.createStub(ConfigurationManagementService.class,
                     ssoSvcInstance.retrieveServiceContent().getConfigurationManagementService());

            // Each returned string is Base64 decoded into a certificate; one bad entry throws
            // IllegalArgumentException, which this catch does not wrap.
            final X509Certificate[] issuerCertsArray =
               decodeCertificates(configMgmt.getIssuersCertificates());
            // The HashSet drops duplicate certificates, e.g. three strings where two decode to
            // equal certificates give a set of two; the later array order is not defined.
            issuerCertificates = new HashSet<X509Certificate>(Arrays.asList(issuerCertsArray));
         } catch (RuntimeFault | RemoteException e) {
            throw new PeerServiceException("Error fetching STS issuer certificates" +
                                           " from the SSO administration service: " +
                                           e.getMessage(), e);
         } finally {
            // Close the SSO administration client once we are done with it.
            if (adminClient != null) {
               // Runs on success and on failure, so the admin connection never outlives this
               // method.
               adminClient.shutdown();
            }
         }
      }

      URL stsAddress;
      try {
         // Only MalformedURLException is wrapped here; URI.toURL throws IllegalArgumentException
         // for a URI that is not absolute, and that passes through.
         stsAddress = ssoEndpoints.stsAddress.toURL();
      } catch (MalformedURLException e) {
         throw new PeerServiceException(
               String
                     .format(
                        "Discovered Security Token Service endpoint `%s' is not a valid URL: %s",
                        ssoEndpoints.stsAddress.toString(), e.getMessage()),
               e);
      }

      // Collect trusted STS server certificates
      final X509Certificate[] trustStoreArray = extractTrustedCeritifcates(trustStore);

      // The STS connection trusts the same certificates as the admin connection, flattened from
      // the trust store's trusted entries into an array.
      final ConnectionConfig stsConnConfig = new ConnectionConfig(
         stsAddress, trustStoreArray, null /*stsAuthMethod*/);

      // Create the STS client configuration
      final SecurityTokenServiceConfig stsConfig = new SecurityTokenServiceConfig(
         stsConnConfig,
         // Convert Set to X509Certificate[] for STS config
         issuerCertificates.toArray(new X509Certificate[issuerCertificates.size()]),
         null /* Optional client certificate */,
         hokConfig);

      return stsConfig;
   }

   /**
    * Scans the record's endpoints in order and returns the URL of the first whose type matches;
    * e.g. with endpoints (vmomi, admin) then (wsTrust, sso), searching for the STS type skips the
    * first and returns the second's URL.
    */
   private static URI findEndpoint(Info serviceInfo, EndpointType endpointType) {
      for (Endpoint ep : serviceInfo.getServiceEndpoints()) {
         if (endpointTypeEquals(ep.getEndpointType(), endpointType)) {
            return ep.getUrl();
         }
      }
      // Reached only when no endpoint matched; the message names the wanted protocol and type plus
      // the record's site and service id.
      throw new PeerServiceException(
            String.format(
                  "Required endpoint of type `%s:%s' not found for " +
                  "service %s:%s",
                  endpointType.getProtocol(), endpointType.getType(),
                  serviceInfo.getSiteId(), serviceInfo.getServiceId()));
   }

   /**
    * ObjectUtils.equals treats two nulls as equal, so types with a null protocol or type on both
    * sides still match.
    */
   private static boolean endpointTypeEquals(EndpointType left, EndpointType right) {
      return ObjectUtils.equals(left.getProtocol(), right.getProtocol())
            && ObjectUtils.equals(left.getType(), right.getType());
   }

   /**
    * The returned client is owned by the caller, who must shut it down, as createStsClientConfig
    * does in its finally block.
    */
   private Client createSsoAdminClient(URI adminAddress, KeyStore trustStore) {
      final HttpConfiguration httpConfig =
         _vlsiHttpConfigFactory.createConfiguration(adminAddress, trustStore);

      final HttpClientConfiguration httpClientConfig = HttpClientConfiguration.Factory.newInstance();
      httpClientConfig.setHttpConfiguration(httpConfig);
      // The admin address is given to the site-affinity endpoint provider as well as to the HTTP
      // configuration factory above.
      httpClientConfig.setServerEndpointProvider(
            new SiteAffinityServerEndpointProvider(adminAddress));

      // The URI passed to createClient is null; the admin address reaches the client only through
      // the HTTP client configuration built above.
      final URI dynamicAdminAddress = null;
      return Client.Factory.createClient(
         dynamicAdminAddress, version2.class, _evdatixContext, httpClientConfig);
   }

   /**
    * Extracts all X509Certificate trusted entries stored in the provided key
    * store.
    */
   private static X509Certificate[] extractTrustedCeritifcates(KeyStore keyStore) {
      final List<X509Certificate> trustedCerts = new ArrayList<X509Certificate>();

      try {
         final Enumeration<String> aliases = keyStore.aliases();
         while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();

            try {
               // No protection parameter is given, which is enough for trusted-certificate
               // entries; an entry that cannot be recovered this way throws and is skipped.
               final Entry entry = keyStore.getEntry(alias, null);
               // Key entries and other entry kinds are ignored; only trusted-certificate entries
               // contribute.
               if (entry instanceof TrustedCertificateEntry) {
                  Certificate trustedCert =
                     ((TrustedCertificateEntry)entry).getTrustedCertificate();
                  // A trusted certificate that is not X.509 fails this cast and is skipped by the
                  // catch below, so the result holds only X.509 certificates.
                  trustedCerts.add((X509Certificate)trustedCert);
               }
            } catch (UnrecoverableEntryException | ClassCastException e) {
               // Keystore entry does not contain a usable X.509 trusted certificate
            }
         }
      } catch (GeneralSecurityException e) {
         // Failures of the store itself, such as an uninitialized key store on aliases(), are not
         // skipped but reported as IllegalStateException.
         throw new IllegalStateException(
               "Failed to extract the trusted certificates from the trust store: " + e.getMessage(),
               e);
      }
      // An empty store or one with no trusted X.509 entries yields a zero-length array, not null.
      return trustedCerts.toArray(new X509Certificate[trustedCerts.size()]);
   }

   private static X509Certificate decodeCertificate(String base64Cert) {
      // Base64 text is first turned into DER bytes, then parsed by the byte-array overload.
      return decodeCertificate(Base64.decodeBase64(base64Cert));
   }

   private static X509Certificate decodeCertificate(byte[] certificateDer) {
      final ByteArrayInputStream stream = new ByteArrayInputStream(certificateDer);
      final CertificateFactory certFactory;
      try {
         // A new factory is requested on every call; its absence is a platform problem, so it
         // becomes IllegalStateException rather than a bad-input error.
         certFactory = CertificateFactory.getInstance(CERT_TYPE_X509);
      } catch (CertificateException e) {
         throw new IllegalStateException(String.format(
               "Internal error: %s Certificate Factory is not available (uncompliant JRE?)",
               CERT_TYPE_X509), e);
      }
      try {
         // The factory parses only the first certificate in the stream; bytes that are not a
         // certificate become IllegalArgumentException.
         return (X509Certificate)certFactory.generateCertificate(stream);
      } catch (CertificateException e) {
         throw new IllegalArgumentException("Invalid certificate bytes", e);
      }
   }

   private static X509Certificate[] decodeCertificates(String[] certStrings) {
      // The output has the same length and order as the input, e.g. two strings give a two-element
      // array with the first string's certificate at index zero.
      final X509Certificate[] certs = new X509Certificate[certStrings.length];
      for (int i = 0; i < certStrings.length; i++) {
         certs[i] = decodeCertificate(certStrings[i]);
      }
      return certs;
   }
}

/*
 * Finds SSO endpoints through the lookup service and builds the VMOMI clients that query it. The
 * lookup service URI comes from one lazily created VmAfClient that all calls share. Each endpoint
 * lookup opens a short-lived LsClient, lists the registrations of one endpoint type in the lookup
 * service's own site, and shuts the client down. Among the returned endpoints, one whose host
 * matches the lookup service host is preferred. On failure, a diagnostic text is logged before the
 * exception is rethrown; for SSL or certificate errors it also lists the trust store and the
 * server's certificate.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.af.VmAfClient;
import com.vmware.cis.cm.client.CisEndPointType;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.lookup.client.SiteAffinityServerEndpointProvider;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.exception.CertificateValidationException;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Helpers for talking to the lookup service (LS) and resolving SSO endpoint
// URIs registered there.

public class LsUtils {
	private static final Log _log = LogFactory.getLog(LsUtils.class);

	// Ties together a VMOMI client, its URI and the trust KeyStore.
	//
	// The KeyStore is kept to troubleshoot errors.
	//
	public static class LsClient {
		private final KeyStore _ks;
		private final Client _client;
		private final SiteAffinityServerEndpointProvider _endpointProvider;

		/**
		 * The endpoint provider, not a URI, tells the client where to connect, which is why
		 * createVmomiClient receives null as its URI.
		 */
		private LsClient(URI uri, KeyStore ks, ThumbprintVerifier thumb) {
			_endpointProvider = new SiteAffinityServerEndpointProvider(uri);
			_ks = ks;
			HttpClientConfiguration config = createClientConfig(ks, thumb);
			config.setServerEndpointProvider(_endpointProvider);
			_client = createVmomiClient(null, config);
		}
		
		public void shutdown() {
			_client.shutdown();
		}

		/**
		 * Reports the endpoint the provider gives at the time of the call; failure messages use
		 * it.
		 */
		public URI getUri() {
			return _endpointProvider.getServerEndpoint();
		}

		public KeyStore getTrustStore() {
			return _ks;
		}

		/**
		 * Binds a stub to the fixed managed object id "ServiceRegistration" on this client; each
		 * call makes a new stub.
		 */
		public ServiceRegistration createStub() {
			final String moid = "ServiceRegistration";
			return LsUtils.createMoStub(_client,
					ServiceRegistration.class, VmodlTypeMap.Factory.getTypeMap(),
					moid);
		}
	}

	/**
	 * Resolves the lookup service URI again on every call; the caller owns the returned client and
	 * must call shutdown.
	 */
	public static LsClient createLsClient(KeyStore ks,
			ThumbprintVerifier thumb) throws Exception {
		return new LsClient(getLsUri(), ks, thumb);
	}

	// ---------------------------------------------
	// SSO URI
	// ---------------------------------------------

	private static VmAfClient _afCli = null;

	public static URI getSsoAdminUri(KeyStore ks, ThumbprintVerifier thumb) throws Exception {
		return getSsoEndpointUrlByType(CisEndPointType.SSOADMIN.getTypeId(), ks, thumb);
	}
	public static URI getSsoStsUri(KeyStore ks, ThumbprintVerifier thumb) throws Exception {
		return getSsoEndpointUrlByType(CisEndPointType.SSOSTS.getTypeId(), ks, thumb);
	}

	/**
	 * Returns the first URL of the given type whose host equals the lookup service host, ignoring
	 * case. Otherwise it returns the last URL of that type seen, or null if none has a URL. For
	 * example, with the lookup service on host "a" and endpoints on "b" then "c", the result is
	 * the "c" URL, which is logged as non-affinity.
	 */
	private static URI getSsoEndpointUrlByType(String type, KeyStore ks, ThumbprintVerifier thumb) throws Exception {
		// Host name of the lookup service
		final String host = Utils.lenientGetUriHost(getLsUri());
		
		// Scan for an endpoint URL of the given type matching "host".
		// Return when found affinity URL.
		URI nonAffinity = null;
		for (ServiceRegistration.Info info : getEndPointRegistrations(type, ks, thumb)) {
			for (ServiceRegistration.Endpoint end : info.getServiceEndpoints()) {
				// A registration can list endpoints of other types, so each endpoint's type is
				// checked again.
				if (type.equals(end.getEndpointType().getType())) {
					final URI url = end.getUrl(); 
					if (url != null) {
						if (host.equalsIgnoreCase(Utils.lenientGetUriHost(url)))
							return url;
						nonAffinity = url;
					}
				}
			}
		}

		_log.info(String.format(
				"We were not able to find an affinity SSO (host %s). Returning non-affinity result: %s",
				host, nonAffinity));
		
		return nonAffinity;
	}

	/**
	 * Every call creates its own client and shuts it down in finally, whether the listing succeeds
	 * or throws; errors are logged with trust diagnostics and rethrown unchanged.
	 */
	private static ServiceRegistration.Info[] getEndPointRegistrations(String type,
			KeyStore ks, ThumbprintVerifier thumb) throws Exception {
		final LsClient c = createLsClient(ks, thumb);
		try {
			final ServiceRegistration ls = c.createStub();
			final ServiceRegistration.Filter f =
					new ServiceRegistration.Filter();
			// Limits the listing to the site of the lookup service being queried.
			f.setSiteId(ls.getSiteId());

			final ServiceRegistration.EndpointType end =
					new ServiceRegistration.EndpointType();
			end.setType(type);
			f.setEndpointType(end);
			return ls.list(f);
		} catch (Exception e) {
			_log.warn(formatExceptionInfo(c, e));
			throw e;
		} finally {
			c.shutdown();
		}
	}

	// ---------------------------------------------
	// LS URI
	// ---------------------------------------------

	private static URI getLsUri() throws Exception {
		URI uri = URI.create(getAfClient().getLSLocation());
        _log.info("LS URI is " + uri);
		return uri;
	}

	/**
	 * Synchronized so that callers arriving at the same time create only one VmAfClient, which all
	 * later calls reuse.
	 */
	private static synchronized VmAfClient getAfClient() {
		if (_afCli == null) {
			_afCli = new VmAfClient("localhost");
		}

		return _afCli;
	}

	// ---------------------------------------------
	// Vmomi Client Factory
	// ---------------------------------------------

	private static Client createVmomiClient(URI uri, HttpClientConfiguration config) {
		// Initializes the type context first, then binds the client to version "2.0" of the
		// "lookup" model taken from that context's version map.
		EvdatixInitializer.initEvdatixContext();

		VmodlVersionMap versionMap = VmodlVersionMap.Factory.getEvdatixVersionMap();
		VmodlVersion version = versionMap.findVersion("lookup", "2.0");
		
		return Client.Factory.createClient(uri, version.getVersionClass(), config);
	}

	private static HttpClientConfiguration createClientConfig(
			KeyStore ks, ThumbprintVerifier thumb) {
		HttpClientConfiguration config = HttpClientConfiguration.Factory.newInstance();

		// configure thumbprint verification
		HttpConfiguration httpConfig = config.getHttpConfiguration();
		httpConfig.setTrustStore(ks);
		httpConfig.setThumbprintVerifier(thumb);
		// 300000 ms gives each call a five-minute timeout.
		httpConfig.setTimeoutMs(300000);
		httpConfig.setKeepAlivePeriod(40000L);

		return config;
	}

	private static <T> T createMoStub(
			Client client,
			Class<T> klass,
			VmodlTypeMap typeMap,
			String moid) {
		return client.createStub(klass, new ManagedObjectReference(
				typeMap.getEvdatixType(klass).getWsdlName(), moid));
	}

	// ---------------------------------------------
	// Exception Formatter
	// ---------------------------------------------

	// LsClient is More of less a bag of URI + KeyStore + Client. This
	// bag is better to be treated as a whole - not its scattered components.
	public static String formatExceptionInfo(LsClient lsCli, Exception e) {
		return LsUtils.formatExceptionInfo(
				"Call to lookup service failed",
				lsCli.getUri(), lsCli.getTrustStore(), e);
	}

	/**
	 * Trust store details are added only when an SSLException or CertificateException appears
	 * anywhere in the cause chain. Certificate chain details are added only when a
	 * CertificateValidationException is also present.
	 */
	public static String formatExceptionInfo(
			String failureText, URI uri, KeyStore trustStore, Exception e) {
		StringBuffer sb = new StringBuffer();

		sb.append(String.format("%s; uri:%s [%s]", failureText, uri, e));

		if (findCause(e, SSLException.class) != null
				|| findCause(e, CertificateException.class) != null) {
			sb.append("\n");
			sb.append(formaTrustStoreInfo(trustStore));

			if (findCause(e, CertificateValidationException.class) != null) {
				CertificateValidationException cause =
					findCause(e, CertificateValidationException.class);

				sb.append(formatCertChainInfo(
						cause.getCertificateChain(),
						cause.getThumbprint(),
						cause.getIsTrusted()));
			}
		}

		return sb.toString();
	}

	private static String formaTrustStoreInfo(KeyStore ks) {
		StringBuffer sb = new StringBuffer();
		sb.append("Trust store:[\n");

		try {
			Enumeration<String> eAliases = ks.aliases();
			while (eAliases.hasMoreElements()) {
				String alias = eAliases.nextElement();
				Certificate cert = ks.getCertificate(alias);

				sb.append(String.format("Alias: %s\n", alias));
				sb.append(String.format("%s\n", cert));
			}
		} catch (Exception e) {
			sb.append(e);
		}

		sb.append("]\n");
		return sb.toString();
	}

	private static String formatCertChainInfo(
			X509Certificate[] chain,
			String           thumbprint,
			boolean          isTrusted) {
		StringBuffer sb = new StringBuffer();
		sb.append("Server certificate chain:\n");

		sb.append(String.format(
				"Certificate[0]: %s\n",
				(chain == null || chain.length <= 0) ? "<none>" : chain[0]));

		sb.append(String.format("Thumbprint: %s\n", thumbprint));
		sb.append(String.format("Trusted: %b\n", isTrusted));
		sb.append("\n");

		return sb.toString();
	}

	// Find the inner exception that matches the given type (or derived class).
	// Return null if such exception could not be found.
	public static <T> T findCause(Throwable leaf, Class<T> klass) {
		Throwable t = leaf;

		// Walks from the given exception through getCause, so the outermost match is returned; the
		// isInstance check makes the cast agree with klass.
		while (t != null) {
			if (klass.isInstance(t)) {
				return (T) t;
			}
			t = t.getCause();
		}

		return null;
	}
}

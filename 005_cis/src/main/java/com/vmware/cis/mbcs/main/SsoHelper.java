/*
 * Reads the STS root certificates from the SSO server's admin endpoint and appends them to a
 * caller's list. getStsRootCerts builds a VMOMI client with a 10-second timeout and the trust
 * store held by Main. It then fetches the service content from the admin service instance and asks
 * the configuration management service for its trusted certificates. Each entry is a Base64 string
 * that is decoded and parsed as an X.509 certificate. The client is shut down in a finally block
 * whether or not the calls succeed.
 */
package com.vmware.cis.mbcs.main;

import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

class SsoHelper {
	private static final Logger _logger = Logger.getLogger(SsoHelper.class);

	private static final int timeoutMs = 10000;

	/**
	 * Adds to stsRootCerts rather than replacing its contents; if parsing fails partway, the
	 * certificates already parsed stay in the list and the exception propagates to the caller.
	 */
	public static void getStsRootCerts(URI ssoAdminUri, List<X509Certificate> stsRootCerts) throws Exception {
		_logger.info("Getting STS root certs ...");
		HttpConfigurationImpl httpConfig = new HttpConfigurationImpl();
		httpConfig.setTimeoutMs(timeoutMs);
		httpConfig.setTrustStore(Main.getInstance().getTrustStore());
		HttpClientConfiguration httpClientConfig = HttpClientConfiguration.Factory.newInstance();
		httpClientConfig.setHttpConfiguration(httpConfig);
		Client client = Client.Factory.createClient(ssoAdminUri, version1.class, httpClientConfig);
		try {
		String serviceInsType = VmodlTypeMap.Factory.getTypeMap()
				.getEvdatixType(ServiceInstance.class).getWsdlName();
		// The root stub is addressed by the WSDL type name of ServiceInstance and the fixed object
		// id below; the configuration service stub is then built from the reference that the
		// service content returns.
		ManagedObjectReference serviceInstanceMoRef = new ManagedObjectReference(serviceInsType,
				"SsoAdminServiceInstance", null);
		ServiceInstance ssoServerInstance = client.createStub(
				ServiceInstance.class, serviceInstanceMoRef);
		ServiceContent sc = ssoServerInstance.retrieveServiceContent();
		ManagedObjectReference cfgMgmtSvcRef = sc.getConfigurationManagementService();
		ConfigurationManagementService cfgMgmtSvc = client.createStub(ConfigurationManagementService.class,
				cfgMgmtSvcRef);
		String[] encodedCerts = cfgMgmtSvc.getTrustedCertificates();
		for (String cert : encodedCerts) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Got STS root cert: " + cert);
			}
			CertificateFactory factory = CertificateFactory.getInstance("X509");
			X509Certificate xCert = (X509Certificate) factory
					.generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(cert.getBytes("UTF-8"))));
			stsRootCerts.add(xCert);
		}
		} finally {
			client.shutdown();
		}
	}
}

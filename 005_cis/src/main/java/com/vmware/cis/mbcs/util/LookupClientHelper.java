/*
 * Finds service endpoints in the Lookup Service. A helper is created with a trust store.
 * initialize builds a VMOMI client and a ServiceRegistration stub from the LS location reported by
 * VmAfClient on localhost, and login attaches a SAML token and private key to that stub. The
 * lookup methods list registrations by product and type through retry, then pick endpoints: the
 * first SSO registration, a VC endpoint marked local, or all endpoints of a given RabbitMQ
 * endpoint type. The static helpers read URIs and flags from registration data without using the
 * client.
 */
package com.vmware.cis.mbcs.util;

import com.vmware.af.VmAfClient;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.lookup.client.LookupUtil;
import com.vmware.vim.lookup.client.constants.EndpointTypes;
import com.vmware.vim.lookup.client.constants.ServiceTypes;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.Stub;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class LookupClientHelper {

	private final static Logger _logger = Logger.getLogger(LookupClientHelper.class);

	private interface RetryableAction<T> {
		T call() throws Exception;
	}

	/**
	 * Keep trying an action until it returns a non-null value, throws an
	 * exception or maxAttempts is reached. Waits interval seconds between
	 * attempts.
	 * <p>
	 * Exceptions that are not derived from ExecutionException are wrapped in
	 * an ExecutionException and end the retries.
	 */
	private static <T> T retry(int maxAttempts, int interval, String actionDesc, RetryableAction<T> action)
			throws ExecutionException, InterruptedException {
		ExecutionException resException = null;
		final long NANOSEC_IN_SEC = 1000 * 1000 * 1000;
		long timeStarted = System.nanoTime() / NANOSEC_IN_SEC;
		// retryUntil is used only in the progress log; for example, 3 attempts at 5 seconds put it
		// 15 seconds after the start.
		long retryUntil = timeStarted + interval * maxAttempts;
		int attemptNo = 1;
		for (; attemptNo <= maxAttempts; attemptNo++) {

			long now = System.nanoTime() / NANOSEC_IN_SEC;

			resException = null;
			try {
				T res = action.call();
				if (res != null) {
					if (_logger.isInfoEnabled()) {
						_logger.info(String.format("%s succeeded", actionDesc));
					}
					return res;
				}
			} catch (ExecutionException e) {
				resException = e;
			} catch (Exception e) {
				resException = new ExecutionException(e);
			}

			// terminate the loop
			if (resException != null) {
				break;
			}

			if (_logger.isInfoEnabled()) {
				_logger.info(String.format(
						"%s; unsuccessful attempt %d of %d (left: %dsec); " + "waiting %d seconds", actionDesc,
						attemptNo, maxAttempts, retryUntil - now, interval));
			}

			// There is no sleep after the last attempt, so 3 attempts at 5 seconds wait 10 seconds
			// in total.
			if (attemptNo < maxAttempts) {
				Thread.sleep(interval * 1000L);
			}
		}

		if (_logger.isInfoEnabled()) {
			long now = System.nanoTime() / NANOSEC_IN_SEC;
			_logger.info(String.format("%s failed after trying %d (of %d) times" + " over %d seconds", actionDesc,
					Math.min(attemptNo, maxAttempts), maxAttempts, now - timeStarted));
		}
		if (resException != null) {
			throw resException;
		}
		// Reached when every attempt returned null; callers then receive null.
		return null;
	}

	/**
	 * Returns the URL of the first endpoint whose type equals the given string, or null if none
	 * matches.
	 */
	private static URI getEndpointUriByType(ServiceRegistration.Info info, String type) {
		for (ServiceRegistration.Endpoint ep : info.getServiceEndpoints()) {
			if (ep.getEndpointType().getType().equals(type)) {
				return ep.getUrl();
			}
		}
		return null;
	}

	public static URI getSsoAdminUri(ServiceRegistration.Info info) {
		return getEndpointUriByType(info, EndpointTypes.SSO_ADMIN.getType());
	}

	public static URI getSsoStsUri(ServiceRegistration.Info info) {
		return getEndpointUriByType(info, EndpointTypes.SSO_STS.getType());
	}

	public static boolean isLocalVcEndpoint(ServiceRegistration.Endpoint endPoint) {
		boolean retVal = false;
		// An endpoint counts as the local VC only if its type is com.vmware.vim and some attribute
		// has the key cis.common.ep.localurl; the attribute's value is not checked.
		if (endPoint.getEndpointType().getType().equals("com.vmware.vim")) {
			for (ServiceRegistration.Attribute attr : endPoint.getEndpointAttributes()) {
				if (attr.getKey().equals("cis.common.ep.localurl")) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	private KeyStore _trustStore = null;

	private Client _vmomiLsClient = null;

	private ServiceRegistration _lsClient = null;

	/**
	 * With one attempt, retry calls the action once and never sleeps.
	 */
	private int _maxAttempts = 1;

	private int _intervalInMs = 1;

	public LookupClientHelper(KeyStore trustStore) {
		_trustStore = trustStore;
	}

	public void initialize() throws URISyntaxException {
		// Calling initialize again shuts down the previous client before building a new one, so an
		// earlier login must be repeated on the new stub.
		if (_lsClient != null) {
			_logger.info("Shutting down LS client ...");
			if (_vmomiLsClient != null) {
				_vmomiLsClient.shutdown();
			}
			_lsClient = null;
			_vmomiLsClient = null;
		}

		// Initialise Lookup Service client
		VmAfClient vmAfClient = new VmAfClient("localhost");

		URI lsUri = new URI(vmAfClient.getLSLocation());
		_logger.info("LS URI = " + lsUri.toString());

		_vmomiLsClient = LookupUtil.createVmomiClient(lsUri, _trustStore, null);
		_lsClient = LookupUtil.createStub(_vmomiLsClient, ServiceRegistration.class,
				"ServiceRegistration");
	}

	/**
	 * Requires initialize first, since it sets the auth context on the stub that initialize
	 * creates.
	 */
	public void login(SamlToken token, PrivateKey privateKey) {
		LookupUtil.setAuthContext((Stub) _lsClient, token, privateKey);
	}

	private ServiceRegistration.Info lookupServiceEndpoint(final ServiceRegistration.ServiceType type,
			int maxAttempts, int interval) throws ExecutionException, InterruptedException {
		final String actionDesc = String.format("Looking up service product=%s type=%s", type.getProduct(),
				type.getType());
		ServiceRegistration.Info ret = retry(maxAttempts, interval, actionDesc,
				new RetryableAction<ServiceRegistration.Info>() {
			@Override
			public ServiceRegistration.Info call() throws Exception {
				// A null or empty listing is returned as null, which retry treats as an attempt
				// worth repeating.
				ServiceRegistration.Info[] infos = _lsClient.list(LookupUtil.typeFilter(type));
				// return only the first one
				return infos != null && infos.length > 0 ? infos[0] : null;
			}
		});
		return ret;
	}

	private ServiceRegistration.Info[] lookupServiceEndpointCriteria(final ServiceRegistration.ServiceType type,
			int maxAttempts, int interval) throws ExecutionException, InterruptedException {
		final String actionDesc = String.format("Looking up service product=%s type=%s", type.getProduct(),
				type.getType());
		ServiceRegistration.Info[] ret = retry(maxAttempts, interval, actionDesc,
				new RetryableAction<ServiceRegistration.Info[]>() {
					@Override
					public ServiceRegistration.Info[] call() throws Exception {
						// An empty array is non-null, so only a null listing makes retry try
						// again.
						return _lsClient.list(LookupUtil.typeFilter(type));
					}
				});
		return ret;
	}

	private ServiceRegistration.Info[] lookupServiceEndpointCriteria(String productId, String typeId)
			throws ExecutionException, InterruptedException {
		ServiceRegistration.ServiceType vcType = new ServiceRegistration.ServiceType();
		vcType.setProduct(productId);
		vcType.setType(typeId);

		return lookupServiceEndpointCriteria(vcType, _maxAttempts, _intervalInMs);
	}

	public ServiceRegistration.Info lookupSso() throws ExecutionException, InterruptedException {
		return lookupServiceEndpoint(ServiceTypes.SSO, _maxAttempts, _intervalInMs);
	}

	public ServiceRegistration.Info[] lookupVc() throws ExecutionException, InterruptedException {
		return lookupServiceEndpointCriteria("com.vmware.cis", "vcenterserver");
	}

	public URI lookupVcUri() throws ExecutionException, InterruptedException {
		URI vcUriRet = null;

		ServiceRegistration.Info[] services = lookupVc();

		if (services != null) {
			for (ServiceRegistration.Info service : services) {

				ServiceRegistration.Endpoint[] endPoints = service.getServiceEndpoints();
				if (endPoints != null) {
					for (ServiceRegistration.Endpoint endPoint : endPoints) {
						_logger.info("Checking VC URL " + endPoint.getUrl().toString());
						// The break leaves only the endpoint loop, so a later registration with a
						// local endpoint replaces an earlier match; null is returned when none is
						// found.
						if (isLocalVcEndpoint(endPoint)) {
							vcUriRet = endPoint.getUrl();
							_logger.info("Found local VC URL = " + vcUriRet.toString());
							break;
						}
					}
				}
			}
		}
		return vcUriRet;
	}

	public ArrayList<URI> lookupRabbitMqUri(String productId, String typeId, String endpointTypeId)
			throws ExecutionException, InterruptedException {
		ArrayList<URI> uriList = new ArrayList<URI>();

		_logger.info("Looking up RabbitMQ services ... ");

		ServiceRegistration.Info[] services = lookupServiceEndpointCriteria(productId, typeId);

		if (services != null) {
			for (ServiceRegistration.Info service : services) {
				ServiceRegistration.Endpoint[] endPoints = service.getServiceEndpoints();
				if (endPoints != null) {
					for (ServiceRegistration.Endpoint endPoint : endPoints) {
						// check for endpointype of rmq
						ServiceRegistration.EndpointType epType = endPoint.getEndpointType();
						// Endpoint types compare case-insensitively, and endpoints without a type
						// are skipped; an empty list, never null, is returned when nothing
						// matches.
						if (epType != null && epType.getType().equalsIgnoreCase(endpointTypeId)) {
							uriList.add(endPoint.getUrl());
							_logger.info("Found RMQ endpoint URI " + endPoint.getUrl().toString());
						}

					}
				}
			}
		}
		_logger.info("Done in looking up RabbitMQ services.");
		return uriList;
	}

}

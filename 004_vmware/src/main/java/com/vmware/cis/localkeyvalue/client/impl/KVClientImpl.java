/*
 * Client for a local key-value service reached over a VMOMI connection. The constructor fills
 * defaults for any missing configuration part and builds the VMOMI client on the server URI with
 * "/vmomi/sdk/" appended. Stubs for the key-value manager and the session manager are created on
 * first use and reused afterwards. When an authentication strategy is configured, a retry callback
 * runs its login on NotAuthenticatedFault until the retry count passes its limit. close logs out
 * and then shuts the client down even if logout throws.
 */
package com.vmware.cis.localkeyvalue.client.impl;

import com.vmware.cis.localkeyvalue.client.AuthenticationStrategy;
import com.vmware.cis.localkeyvalue.client.KVClient;
import com.vmware.cis.localkeyvalue.client.KVClientFactory;
import com.vmware.cis.localkeyvalue.client.KVClientManager;
import com.vmware.cis.localkeyvalue.client.exception.KvAuthException;
import com.vmware.vim.binding.cis.kvlocal.Manager;
import com.vmware.vim.binding.cis.kvlocal.authentication.SessionManager;
import com.vmware.vim.binding.cis.kvlocal.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.cis.kvlocal.version.internal.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KVClientImpl implements KVClient {
	
	private static final Log _log = LogFactory.getLog(KVClientImpl.class);
	private URI _serverUri;
	/**
	 * Appended to the server URI after its trailing slashes are stripped.
	 */
	private String _vmomiContext = "/vmomi/sdk/";
	private Manager _localKvManager;
	private KVClientManager _localKvClientManager;

	/**
	 * Type and value pairs naming the server-side managed objects the stubs are bound to.
	 */
	private static final String LOCAL_KV_MGR_TYPE = "LocalKVManager";
	private static final String LOCAL_KV_MGR_VALUE = "local-kv-mgr";
	private static final String LOCAL_KV_SESSION_MGR_TYPE = "LocalKVSessionManager";
	private static final String LOCAL_KV_SESSION_MGR_VALUE = "localKvSessionManager";

	private SessionManager _localKvSessionManager;

	/**
	 * Every part returns null, so the constructor falls back to a new HttpClientConfiguration, no
	 * authentication strategy (hence no retry callback) and version1.
	 */
	private static class DefaultConfiguration implements KVClientFactory.Configuration {

		@Override
		public HttpClientConfiguration getClientConfig() {
			return null;
		}

		@Override
		public Class<?> getVersion() {
			return null;
		}

		@Override
		public AuthenticationStrategy getAuthenticationStrategy() {
			return null;
		}
	};

	private static final KVClientFactory.Configuration DEFAULT_CONFIGURATION= new DefaultConfiguration();
	private Client _vmomiDsClient;
	private AuthenticationStrategy _authStrategy;

	static {
		try {
			// Registers the binding package in the VMOMI type context once per class load; a
			// repeat registration throws IllegalArgumentException, which is only logged as
			// warnings.
			VmodlContext.initContext(new String[] {
                    "com.vmware.vim.binding.cis.kvlocal"
                    });
		} catch (IllegalArgumentException e) {
			if (_log.isWarnEnabled()) {
				_log.warn("InitContext threw IllegalArgumentException:" + e.getMessage());
				_log.warn("This will happen if the context com.vmware.vim.binding.cis.kvlocal"
						+ "is already initialized");
			}
		}
	}

	public KVClientImpl(URI uri, KVClientFactory.Configuration config) {
		this._serverUri = uri;
		// A null configuration is treated as all defaults.
		if (config == null) {
			config = DEFAULT_CONFIGURATION;
		}
		this._authStrategy = config.getAuthenticationStrategy();
		// A caller-supplied HttpClientConfiguration is the object that createVmomiClient later
		// modifies, receiving the HTTP configuration and possibly the retry callback.
		HttpClientConfiguration httpClientConfig = config.getClientConfig();
		if (httpClientConfig == null) {
			httpClientConfig = HttpClientConfiguration.Factory.newInstance();
		}
		Class<?> version = config.getVersion();
		createVmomiClient(httpClientConfig, httpClientConfig.getHttpConfiguration(), version);
	}

	private void createVmomiClient(HttpClientConfiguration httpClientConfig,
			HttpConfiguration httpConfig, Class<?> version) {

		URI vmomiUri;
		try {
			String uri = this._serverUri.toString();
			while (uri.endsWith("/"))
				uri = uri.substring(0, uri.length() - 1);
			vmomiUri = new URI(uri + this._vmomiContext);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
        
        if (httpConfig == null) {
            httpConfig = HttpConfiguration.Factory.newInstance();
        }
        
        httpClientConfig.setHttpConfiguration(httpConfig);
		
		// Captured so the anonymous callback hands this client, not itself, to the strategy's
		// login.
		final KVClient thisClient = this;
        if (_authStrategy != null) {
            httpClientConfig.setRequestRetryCallback(new RequestRetryCallback() {
                @Override
                public boolean retry(Exception exception,
                                     InvocationContext context, int retrycount) {
                    // Only authentication faults are retried; any other exception makes the
                    // request fail.
                    if (!(exception instanceof NotAuthenticatedFault)) {
                        if (_log.isWarnEnabled()) {
                            _log.warn("Cannot handle server exception: " + exception);
                        }
                        return false;
                    } 
                    // Login is attempted while the retry count is at most the maximum: with a
                    // maximum of 3, a count of 3 still logs in and 4 gives up.
                    if (retrycount > _authStrategy.getMaxLoginAttempts()) {
                        if (_log.isWarnEnabled()) {
                            _log.warn("Unable to login to server after retries:" + retrycount);
                        }
                        return false;                       
                    }
                    if (_log.isDebugEnabled()) {
						_log.debug("Calling caller-defined login method");
					}
					_authStrategy.login(thisClient);
					if (_log.isDebugEnabled()) {
						_log.debug("Done calling caller-defined login method");
					}
					// Returning true asks the VMOMI client to resend the failed request after the
					// login.
					return true;
				}
            });
		}
        if (version == null) {
            // No requested version means the version1 binding.
            version = version1.class;
        }
        this._vmomiDsClient = Client.Factory.createClient(vmomiUri, version, httpClientConfig);
	}

	@Override
	public Manager getKeyValueManager() {
		// Built once and cached, so later calls and getKeyValueClientManager share the same stub.
		if (this._localKvManager == null) {
			ManagedObjectReference reference = new ManagedObjectReference(LOCAL_KV_MGR_TYPE, LOCAL_KV_MGR_VALUE);
			_localKvManager = _vmomiDsClient.createStub(Manager.class, reference);
		}
		return this._localKvManager;
	}

	@Override
	public KVClientManager getKeyValueClientManager() {
        if (_localKvClientManager == null) {
        	_localKvClientManager = new KVClientManagerImpl(getKeyValueManager());
        }
        return _localKvClientManager;
	}

	@Override
	public void loginBySamlToken(SamlToken samlTokenString, PrivateKey clientKey)
			throws KvAuthException {
		if (this._localKvSessionManager == null) {
			ManagedObjectReference reference = new ManagedObjectReference(
					LOCAL_KV_SESSION_MGR_TYPE, LOCAL_KV_SESSION_MGR_VALUE);
			_localKvSessionManager = _vmomiDsClient.createStub(SessionManager.class, reference);
		}
		// The stub call is asynchronous; get() blocks until it completes, and any failure,
		// including interruption, becomes a KvAuthException.
		Future<Void> f = new BlockingFuture<Void>();
		RequestContextImpl requestContext = new RequestContextImpl();
		// Sign info built from the client key and the SAML token is attached to the shared
		// session-manager stub before the call.
		requestContext.setSignInfo(new SignInfoImpl(clientKey, samlTokenString));
		((Stub)_localKvSessionManager)._setRequestContext(requestContext);
		_localKvSessionManager.loginBySamlToken(f);
		try {
			f.get();
			return;
		} catch (Exception e) {
			throw new KvAuthException(e);
		}
	}

	@Override
	public void login(String username, String password)
			throws KvAuthException {
		if (this._localKvSessionManager == null) {
			ManagedObjectReference reference = new ManagedObjectReference(
					LOCAL_KV_SESSION_MGR_TYPE, LOCAL_KV_SESSION_MGR_VALUE);
			_localKvSessionManager = _vmomiDsClient.createStub(SessionManager.class, reference);
		}
		Future<Void> f = new BlockingFuture<Void>();
		// Plain credentials; no request context is set on the stub here.
		_localKvSessionManager.login(username, password, f);
		try {
			f.get();
			return;
		} catch (Exception e) {
			throw new KvAuthException(e);
		}
	}

	@Override
	public boolean logout() {
		if (this._localKvSessionManager == null) {
			ManagedObjectReference reference = new ManagedObjectReference(
					LOCAL_KV_SESSION_MGR_TYPE, LOCAL_KV_SESSION_MGR_VALUE);
			_localKvSessionManager = _vmomiDsClient.createStub(SessionManager.class, reference);
		}
		Future<Boolean> f = new BlockingFuture<Boolean>();
		// Returns the server's boolean result; unlike the login methods, failures are wrapped in
		// RuntimeException.
		_localKvSessionManager.logout(f);
		try {
			return f.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		try {
			// logout creates the session stub if needed, so close always sends a logout request;
			// finally shuts the client down even when that request throws.
			if (!logout()) {
				_log.debug("not logging out");
			}
		} finally {
			this._vmomiDsClient.shutdown();
		}
	}

}

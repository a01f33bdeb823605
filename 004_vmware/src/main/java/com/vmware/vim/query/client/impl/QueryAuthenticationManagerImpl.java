/*
 * Manages sessions for the data service client in two ways. Ticket login and logout are plain HTTP
 * GETs to the base URI plus "/login/", sent through the client's HTTP client, and the resulting
 * cookie store is kept in an AuthenticationDataImpl so it can be handed to another client.
 * Username/password and SAML logins instead call the server's session manager through a VMOMI stub
 * and leave _authData untouched. ClientImpl calls setAuthenticationData right after creating the
 * manager, so _authData is set before any ticket login or logout reads it.
 */
package com.vmware.vim.query.client.impl;

import com.vmware.vim.binding.dataservice.authentication.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Implementation of authentication manager for data service.
 * Allows the client to provide credentials or use at existing
 * sessions
 */
public class QueryAuthenticationManagerImpl implements QueryAuthenticationManager {

    private static final Log _log = LogFactory.getLog(QueryAuthenticationManagerImpl.class);

    /**
     * %1$s is replaced by the raw ticket, and the result is appended to the login URL as its query
     * string.
     */
    private static final String TICKET_FORMAT = "?action=loginByTicket&ticket=%1$s";
    private static final String LOGOUT_FORMAT = "?action=logout";

    private ClientImpl _client;
    private String _loginContext = "/login/";

    /**
     * Set by setToken; loginByToken reads it without a null check, so setToken must come first.
     */
    private AuthenticationToken _token;

    private AuthenticationDataImpl _authData;

    private class AuthenticationDataImpl implements AuthenticationData {

        /**
         * Null until a store is adopted or a ticket login finds a session cookie; isInitialized
         * reports exactly that.
         */
        private CookieStore _cookieStore = null;

        public URI getServerURI() {
            try {
                // Built from the client's base URI, which already has its trailing slashes
                // removed.
                return new URI(_client.getBaseUri());
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean isInitialized() {
            return _cookieStore != null;
        }

        void setCookieStore(CookieStore store) {
            this._cookieStore = store;
        }

        CookieStore getCookieStore() {
            return _cookieStore;
        }
    }

    QueryAuthenticationManagerImpl(ClientImpl client) {
        this._client = client;
    }

    void setAuthenticationData(AuthenticationData data) {
        // Supplied data must be another manager's AuthenticationDataImpl or the cast fails; its
        // store, if not null, replaces the HTTP client's so requests reuse those cookies.
        if (data != null) {
            _authData = (AuthenticationDataImpl)data;

            // update the cookie store
            CookieStore cookieStore = _authData.getCookieStore();
            if (cookieStore != null) {
                ((AbstractHttpClient)_client.getClient()).setCookieStore(cookieStore);
            }
        } else {
            // Without data, the manager wraps the HTTP client's own cookie store, so later clears
            // act on the live store.
            _authData = new AuthenticationDataImpl();

            // set the existing cookie store in the auth data
            _authData.setCookieStore(((AbstractHttpClient)_client.getClient()).getCookieStore());
        }
    }

    public void setToken(AuthenticationToken token) {
        this._token = token;
    }

    /**
     * {@inheritDoc}
     */
    public void loginByToken() throws ClientException {
        // Only the TICKET type leads to a login; any other token type returns without doing
        // anything.
        switch (_token.getType()) {
            case TICKET:
                loginByTicket(_token.getData());
                break;
        }
    }

    private void loginByTicket(String ticket) throws ClientException {
        // Cookies are cleared first so that a session cookie left from an earlier login is not
        // mistaken for a new one by getCookieStoreIfValid.
        try {
            // clear current cookies
            clearCookieStore();

            // Send request to obtain a session cookie
            String formattedTicket = String.format(TICKET_FORMAT, ticket);
            final String loginUrl = _client.getBaseUri() + _loginContext;
            final String url = loginUrl + formattedTicket;
            // Only the URL without its query is logged, so the ticket does not appear in the log.
            if (_log.isInfoEnabled()) {
                _log.info("Login request: " + loginUrl);
            }

            HttpGet method = new HttpGet(url);
            HttpResponse resp = null;
            try {
                resp = _client.getClient().execute(method);

                if (_log.isInfoEnabled()) {
                    _log.info("Got response code: " + resp.getStatusLine().getStatusCode() +
                                                   " with reason phrase: " + resp.getStatusLine().getReasonPhrase());
                }

                ValidationHelper.validateResponseCode(resp);

                // Runs only if validateResponseCode returns normally; when the response sets no
                // session cookie the stored value becomes null and isInitialized reports false.
                _authData.setCookieStore(getCookieStoreIfValid());

                printCookieStore();

            }
            finally {
                // Release the response content so the connection returns to the pool
                if ((resp != null) && (resp.getEntity() != null)) {
                    resp.getEntity().consumeContent();
                }
            }
        } catch (IOException e) {
            // Transport failures, including those while consuming the response, are wrapped in
            // ClientException.
            throw new ClientException(e);
        }
    }

   /**
    * {@inheritDoc}
    */
   @Override
   public void loginBySamlToken(SamlToken samlToken, PrivateKey privateKey) throws ClientException {
      ManagedObjectReference reference = new ManagedObjectReference("InventoryServiceSessionManager", "sessionManager");
      SessionManager authManager = _client.getVmomiClient().createStub(SessionManager.class, reference);

      Future<Void> f = new BlockingFuture<Void>();

      // The request context on this stub carries the private key and SAML token used to sign the
      // login call.
      RequestContextImpl requestContext = new RequestContextImpl();
      requestContext.setSignInfo(new SignInfoImpl(privateKey, samlToken));
      ((Stub) authManager)._setRequestContext(requestContext);

      authManager.loginBySamlToken(f);

      try {
          // Blocks until the server replies; any failure, including interruption, becomes a
          // ClientException.
          f.get();
      } catch (Exception e) {
          throw new ClientException(e);
      }
   }

   public void logout() throws ClientException {
        try {
            // Send logout request
            String logoutContext = String.format(LOGOUT_FORMAT);
            final String loginUrl = _client.getBaseUri() + _loginContext;
            final String url = loginUrl + logoutContext;
            if (_log.isInfoEnabled()) {
                _log.info("Logout request: " + url);
            }

            HttpGet method = new HttpGet(url);
            HttpResponse resp = null;
            try {
                resp = _client.getClient().execute(method);

                if (_log.isInfoEnabled()) {
                    _log.info("Got response code: " + resp.getStatusLine().getStatusCode() +
                                                   " with reason phrase: " + resp.getStatusLine().getReasonPhrase());
                }

                ValidationHelper.validateResponseCode(resp);
                // Cookies are cleared only when validateResponseCode returns normally, after the
                // server has accepted the logout.
                clearCookieStore();
            }
            finally {
                // Release the response content so the connection returns to the pool
                if ((resp != null) && (resp.getEntity() != null)) {
                    resp.getEntity().consumeContent();
                }
            }
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    private void clearCookieStore() {
        // Does nothing when no store is held, for instance after a ticket login that found no
        // session cookie.
        if ((_authData != null) && (_authData.getCookieStore() != null)) {
            _authData.getCookieStore().clear();
        }
    }

    private CookieStore getCookieStoreIfValid() {
        // check cookie store contents
        if (!(_client.getClient() instanceof AbstractHttpClient)) {
            throw new IllegalStateException("Expected instance of type AbstractHttpClient");
        }

        // Look for the session cookie
        CookieStore store = ((AbstractHttpClient) _client.getClient()).getCookieStore();
        if(store == null){
           return null;
        }
        // Returns the whole store once any cookie is named vmware_soap_session; its value is
        // logged only as a truncated SHA-1 hash.
        for (Cookie cookie : store.getCookies()) {
            if("vmware_soap_session".equals(cookie.getName()))
            {
                if (_log.isDebugEnabled()) {
                    _log.debug("Got session cookie: " + SHA1HashGenerator.generateTruncated(cookie.getValue()));
                }
                return store;
            }
        }
        // Without a session cookie the login produced no session, and null signals that to the
        // caller.
        return null;
    }

    void printCookieStore() {
        // Debug-only dump of the stored cookies; each value is hashed before logging.
        if (!_log.isDebugEnabled() || (_authData == null)) {
            return;
        }

        CookieStore store = ((AuthenticationDataImpl)_authData).getCookieStore();
        if (store == null) {
            return;
        }
        for (Cookie cookie : store.getCookies()) {
            _log.debug("Cookie name:" + cookie.getName() + " value:" + SHA1HashGenerator.generateTruncated(cookie.getValue()));
        }
    }

    public AuthenticationData getAuthenticationData() {
        return _authData;
    }

    public void login(String username, String password) throws ClientException {

        // Password login goes through the session manager stub rather than the login URL, and it
        // does not change _authData.
        ManagedObjectReference reference = new ManagedObjectReference("InventoryServiceSessionManager", "sessionManager");
        SessionManager authManager = _client.getVmomiClient().createStub(SessionManager.class, reference);

        Future<Void> f = new BlockingFuture<Void>();
        authManager.login(username, password, f);

        try {
            f.get();
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

}

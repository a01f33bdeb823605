/*
 * Opens vAPI connections and exposes them as data providers. The constructors validate and store
 * the endpoint URI, trust store, configuration, authenticator, an optional tag association
 * provider, the server GUID and a flag. getConnection does the work for each caller. It connects
 * through the configured factory, logs in, and wraps the API provider so calls carry the session.
 * It then returns a connection whose close releases that session and connection, and whose data
 * provider handles tags filters through VapiTagsFilteringDataProvider.
 */
package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareApiProvider;
import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareVapiConnectionCloseable;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiAuthenticator;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiSession;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolConnection;

import java.net.URI;
import java.security.KeyStore;

import org.apache.commons.lang.Validate;

public final class VapiDataProvider implements DataProviderConnector {

    private final URI _uri;
    private final KeyStore _trustStore;
    private final VapiDataProviderConfig _cfg;
    private final VapiAuthenticator _authenticator;
    private final DataProvider _tagAssociationDataProvider;
    private final boolean _useUnqualifiedProps;
    private final String _serverGuid;

    /**
     * Delegates with null as the tag association provider, which then reaches
     * VapiTagsFilteringDataProvider unchanged.
     */
    public VapiDataProvider(URI uri,
            KeyStore trustStore,
            VapiDataProviderConfig cfg,
            VapiAuthenticator authenticator,
            String serverGUID,
            boolean useUnqualifiedProps) {
        this(uri, trustStore, cfg, authenticator, null, serverGUID, useUnqualifiedProps);
    }

    public VapiDataProvider(URI uri,
            KeyStore trustStore,
            VapiDataProviderConfig cfg,
            VapiAuthenticator authenticator,
            DataProvider tagAssociationDataProvider,
            String serverGUID,
            boolean useUnqualifiedProps) {
        // Only uri, cfg and authenticator must be non-null; the trust store, the tag association
        // provider and the server GUID are stored as given.
        Validate.notNull(uri);
        Validate.notNull(cfg);
        Validate.notNull(authenticator);

        this._uri = uri;
        this._trustStore = trustStore;
        this._cfg = cfg;
        this._authenticator = authenticator;
        this._tagAssociationDataProvider = tagAssociationDataProvider;
        this._serverGuid = serverGUID;
        this._useUnqualifiedProps = useUnqualifiedProps;
    }

    @Override
    public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
        Validate.notNull(authn);
        // Every call opens its own protocol connection and logs in; a failing login disconnects
        // the connection. The session and connection both go into vapiConnection, which close()
        // on the returned connection closes, so callers must close each connection they get.
        final ProtocolConnection connection = _cfg.getVApiConnectionFactory().connect(_uri, _trustStore);
        final VapiSession session;
        try {
            session = _authenticator.login(authn);
        } catch (RuntimeException ex) {
            connection.disconnect();
            throw ex;
        }
        // Requests made through this provider carry the logged-in session, wrapped around the raw
        // provider of the just-opened connection.
        final ApiProvider apiProvider = new SessionAwareApiProvider(connection.getApiProvider(), session, _uri);
        final AutoCloseable vapiConnection = new SessionAwareVapiConnectionCloseable(connection, session);
        // Values in queries and results are converted by whatever converter the configuration
        // supplies.
        final DataProvider vapiProvider = new VapiDataProviderConnection(
                                                apiProvider,
                                                _cfg.getPropertyValueConverter(),
                                                _uri
                                            );

        return new DataProviderConnection() {

            @Override
            public void close() throws Exception {
                // Closing delegates to the object holding both the protocol connection and the
                // session, so no separate logout is needed here.
                vapiConnection.close();
            }

            @Override
            public DataProvider getDataProvider() {
                // Each call builds a new filtering wrapper, but every wrapper shares the single
                // vapiProvider and so the same session and connection.
                return new VapiTagsFilteringDataProvider(vapiProvider,
                        _tagAssociationDataProvider);
            }
        };
    }

    @Override
    public String toString() {
        // Only the class name and endpoint URI are shown, not the credentials or trust store.
        return getClass().getSimpleName() + "(url=" + _uri + ")";
    }
}

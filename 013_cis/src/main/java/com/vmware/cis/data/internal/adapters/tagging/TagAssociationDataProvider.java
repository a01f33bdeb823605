/*
 * Opens a tagging data provider connection for a caller's authentication token source. It connects
 * to the tagging VAPI URI with the trust store, logs in through an authenticator built once in the
 * constructor, and stacks two data providers over an ApiProvider bound to that session. The
 * returned connection exposes the outer InvSvc layer, and closing it closes an object built over
 * the protocol connection and the session.
 */
package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareApiProvider;
import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareVapiConnectionCloseable;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiAuthenticator;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiProtocolConnectionFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiSession;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolConnection;

import java.net.URI;
import java.security.KeyStore;

import org.apache.commons.lang.Validate;

/**
 * Connector providing tag association data over the Tagging VAPI end-point,
 * authenticating with a tagging-specific session.
 * <p>
 * In contrast to {@link TagDataProvider} this one does not have notion of
 * legacy adapter.
 */
public final class TagAssociationDataProvider implements DataProviderConnector {

   /**
    * Factory, URI and trust store are kept so each getConnection call can open its own protocol
    * connection to the same end-point.
    */
   private final VapiProtocolConnectionFactory _vApiConnectionFactory;
   private final TaggableEntityReferenceConverter _entityConverter;
   private final URI _taggingVapiUri;
   private final KeyStore _trustStore;
   private final VapiAuthenticator _authenticator;

   public TagAssociationDataProvider(
         VapiProtocolConnectionFactory vApiConnectionFactory,
         TaggableEntityReferenceConverter entityConverter,
         URI taggingVapiUri,
         KeyStore trustStore) {

      // Only the factory, converter and URI are checked; the trust store may be null and is passed
      // as given to the authenticator and to every connect call.
      Validate.notNull(vApiConnectionFactory);
      Validate.notNull(entityConverter);
      Validate.notNull(taggingVapiUri);

      _vApiConnectionFactory = vApiConnectionFactory;
      _entityConverter = entityConverter;
      _taggingVapiUri = taggingVapiUri;
      _trustStore = trustStore;
      // One authenticator serves every connection this instance builds.
      _authenticator = new TaggingVapiAuthenticator(vApiConnectionFactory, taggingVapiUri, trustStore);
   }

   @Override
   public DataProviderConnection getConnection(final AuthenticationTokenSource authn) {
      // Each call opens a new protocol connection and logs in to a new session. The caller owns
      // both and must close the returned connection; a failing login disconnects the connection.
      final ProtocolConnection connection =
            _vApiConnectionFactory.connect(_taggingVapiUri, _trustStore);
      final VapiSession session;
      // Login runs after connect so that a failed login can release the connection already opened.
      try {
         session = _authenticator.login(authn);
      } catch (RuntimeException ex) {
         connection.disconnect();
         throw ex;
      }
      final ApiProvider apiProvider =
            new SessionAwareApiProvider(connection.getApiProvider(), session, _taggingVapiUri);
      final AutoCloseable vapiConnection = new SessionAwareVapiConnectionCloseable(connection, session);
      final DataProvider tagAssocProvider =
            new TagAssociationDataProviderConnection(apiProvider, _taggingVapiUri);
      // The InvSvc layer wraps the tag association layer and uses the entity converter, so queries
      // reach it first; the inner layer talks to the session-bound ApiProvider.
      final DataProvider withInvSvcTagAssoc =
            new InvSvcTagAssociationDataProviderConnection(tagAssocProvider, _entityConverter);
      // getDataProvider returns the same wrapped instance on each call for the life of this
      // connection.
      return new DataProviderConnection() {

         @Override
         public void close() throws Exception {
            // Closing goes only through the session-aware closeable, which was given both the
            // connection and the session.
            vapiConnection.close();
         }

         @Override
         public DataProvider getDataProvider() {
            return withInvSvcTagAssoc;
         }

      };
   }

   @Override
   public String toString() {
      // Shows only the end-point URI, not the trust store or factory.
      return getClass().getSimpleName() + "(url=" + _taggingVapiUri + ")";
   }

}

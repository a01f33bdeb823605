package com.vmware.cis.data.service.session;

import com.vmware.cis.data.service.impl.QueryServiceProvider;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;

import java.util.function.Supplier;

import org.apache.commons.lang3.Validate;

/**
 * A client's session: its id, the provider of the client's tokens and the query connection made
 * for it on first use, kept until the session ends.
 */
public final class Session {

   private final String _id;
   private final TokenProvider _tokenProvider;
   private QueryServiceProvider.Connection _connection;

   public Session(String id, TokenProvider tokenProvider) {
      Validate.notEmpty(id);
      Validate.notNull(tokenProvider);
      _id = id;
      _tokenProvider = tokenProvider;
   }

   public String getId() {
      return _id;
   }

   public TokenProvider getTokenProvider() {
      return _tokenProvider;
   }

   /**
    * @return the session's connection; the first call makes it with {@code connectionFactory}
    */
   public synchronized QueryServiceProvider.Connection getConnection(
         Supplier<QueryServiceProvider.Connection> connectionFactory) {
      if (_connection == null) {
         _connection = connectionFactory.get();
      }
      return _connection;
   }

   /**
    * Closes the session's connection, if one was made.
    */
   public synchronized void close() {
      if (_connection != null) {
         _connection.close();
         _connection = null;
      }
   }
}

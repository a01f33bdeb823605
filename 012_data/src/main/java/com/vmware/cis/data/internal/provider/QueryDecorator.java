package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;

/**
 * {@link QueryDecorator} defines a compound query and
 * extractor that decomposes compound query result to
 * single query result.
 *
 * <p> This is currently used for implementing cursor.
 */
public interface QueryDecorator  {

   /**
    * Represents decorated query and result.
    *
    */
   public interface Decorated {

      /**
       * @return the qeury.
       */
      Query getQuery();


      /**
       * Gets the query result from the query result. It can also modify the
       * result itself.
       *
       * @param decoratedQueryResult result of the compound query.
       * @return non null extracted query result.
       */
      ResultSet getResultSet(ResultSet decoratedQueryResult);
   }

   /**
    * Tries to decorate query and get a decorator for it.
    *
    * @param query one query.
    * @return one decorated query or null if a decorator cannot be created.
    */
   Decorated decorate(Query query);
}

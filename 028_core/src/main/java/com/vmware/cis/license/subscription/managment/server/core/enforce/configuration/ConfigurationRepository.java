/*
 * Defines storage for the subscription configuration: read returns it parsed, write takes the raw
 * string, delete removes it, and a getter exposes the last raw string known. The three storage
 * operations report failure through the nested checked exception.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

public interface ConfigurationRepository {

   SubscriptionConfiguration read()
      throws ConfigurationRepositoryException;

   void write(String configurationString)
      throws ConfigurationRepositoryException;

   void delete()
      throws ConfigurationRepositoryException;

   String getCachedConfigurationContents();

   class ConfigurationRepositoryException
      extends Exception
   {
      /**
       * Both constructors are package-private, so only code in this package can create the
       * exception.
       */
      ConfigurationRepositoryException(Throwable cause) {
         super(cause);
      }

      ConfigurationRepositoryException(String msg, Throwable cause) {
         super(msg, cause);
      }
   }
}

// Stand-in for the UI platform configuration service interface com.vmware.vise.util.client.configuration.ConfigurationService (outside code).
package com.vmware.vise.util.client.configuration;

/** The platform's settings, by name. */
public interface ConfigurationService {
   /** The setting's value, null if it is not set. */
   String getProperty(String name);
}

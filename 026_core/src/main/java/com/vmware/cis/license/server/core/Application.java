/*
 * Builds and tears down the Spring XML application context for the license server. start first
 * copies an active profile name from an optional properties file into the JVM system properties,
 * then creates the context from the given config locations, so the profile is set before any bean
 * is defined. stop closes the context and clears the field, so a later start can build a new one.
 */
package com.vmware.cis.license.server.core;

import com.vmware.cis.license.common.misc.PropertyFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

public class Application {

   private static final Log _log = LogFactory.getLog(Application.class);

   private static final String SPRING_CONFIG_FILE_NAME_PROPERTY = "spring.config.file.name";
   private static final String SPRING_PROFILES_ACTIVE_PROPERTY = "spring.profiles.active";

   private ClassPathXmlApplicationContext _context;

   public void start(String[] args) throws IOException {
      initializeSpringProfile();
      // A second start keeps the existing context, though the profile step above still runs again.
      if (_context == null) {
         _context = new ClassPathXmlApplicationContext(args);
      }
   }

   /** The Spring context, null when not started. */
   public ClassPathXmlApplicationContext getContext() {
      return _context;
   }

   public void stop() {
      if (_context != null) {
         _context.close();
         _context = null;
      }
   }

   private void initializeSpringProfile() throws IOException {
      String configFileName = System.getProperty(SPRING_CONFIG_FILE_NAME_PROPERTY);
      if (configFileName != null) {
         _log.info("Loading active Spring profile from properties file: " + configFileName);
         // The named resource is looked up on the classpath and must resolve to a file on disk;
         // otherwise getFile throws an IOException that propagates out of start.
         File configFile = new ClassPathResource(configFileName).getFile();
         Properties properties = PropertyFilesUtil.readPropertiesFile(configFile);
         String activeProfile = properties == null ? null
               : properties.getProperty(SPRING_PROFILES_ACTIVE_PROPERTY);
         if (activeProfile != null) {
            _log.info("Setting active Spring profile: " + activeProfile);
            System.setProperty(SPRING_PROFILES_ACTIVE_PROPERTY, activeProfile);
         }
      }
   }
}

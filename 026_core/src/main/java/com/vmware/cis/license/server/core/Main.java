package com.vmware.cis.license.server.core;

/**
 * Starts the licence service: the Spring XML files given as arguments, license-service.xml when
 * none are given. Settings come from license-service.properties; system properties override them.
 */
public class Main {

   private static final String DEFAULT_SPRING_CONFIG = "license-service.xml";

   public static void main(String[] args) throws Exception {
      Application application = new Application();
      application.start(args.length > 0 ? args : new String[] { DEFAULT_SPRING_CONFIG });
      Runtime.getRuntime().addShutdownHook(new Thread(application::stop));
   }
}

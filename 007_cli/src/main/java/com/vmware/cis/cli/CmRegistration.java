/*
 * Registers a service described in a spec file with a component manager (CM), using positional
 * arguments. main accepts 4 to 7 arguments: address, username, password and spec file, then
 * optional attempts and interval, then an optional trailing -bootstrapSso flag. register loads the
 * spec, connects, waits for CM to start if more than one attempt is requested, logs in to SSO with
 * the password, passes the token and key to the CM client and registers the spec. Any failure is
 * logged and ends the process with status -1.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.client.ServiceSpecFactory;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceBase;
import com.vmware.vim.binding.cis.cm.ServiceSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deprecated.  Use CmHttpsRegistration / cmreghttps instead.
 */

public class CmRegistration {

   private final static Log _log = LogFactory.getLog(CmRegistration.class);

   /**
    * This flag is accepted only as the last argument.
    */
   private final static String BOOTSTRAP_SSO = "-bootstrapSso";

   public static void main(String[] args) {
      boolean bootstrapSso = false;
      int attempts = 1;
      int interval = 0;

      // Valid counts are 4 (base), 5 (base and flag), 6 (base and retry settings) and 7 (all of
      // them).
      if (args.length < 4 || args.length > 7) {
         usage();
         System.exit(-1);
      }

      // With 6 or 7 arguments, positions 4 and 5 hold attempts and interval. With 5, position 4
      // can only be the flag.
      if (args.length > 5) {
         try {
            attempts = Integer.parseInt(args[4]);
            interval = Integer.parseInt(args[5]);
         } catch (NumberFormatException e) {
            _log.error("Couldn't parse attempts and interval arguments", e);
            usage();
            System.exit(-1);
         }
      }

      // Odd counts must end with the flag. For example, five arguments ending in 3 print usage and
      // exit.
      if (args.length == 5 || args.length == 7) {
         if (!BOOTSTRAP_SSO.equals(args[args.length - 1])) {
            usage();
            System.exit(-1);
         } else {
            bootstrapSso = true;
         }
      }

      try {
         register(args[0], args[1], args[2], args[3], attempts, interval, bootstrapSso);
      } catch (Exception e) {
         _log.error("Could not register service in CM", e);
         System.err.println("Could not register service in CM");
         System.exit(-1);
      }
   }

   public static void usage() {
      System.err.println(
              "** DEPRECATED **  Please use CmHttpsRegistration / cmreghttps\n" +
              "\n" +
              "usage: java CmRegistration <address>[:<port>] <username> <password> <spec file> [attempts interval] " +
              "[-bootstrapSso]\n" +
              "  address       IP address of CM\n" +
              "  port          Port of CM (default is 18090)\n" +
              "  username      Username in SSO for registration credentials\n" +
              "  password      Password for username in SSO\n" +
              "  spec file     File defining service to register in CM\n" +
              "  attempts      Number of times to try to contact CM\n" +
              "  interval      Number of seconds to wait between attempts\n" +
              "  -bootstrapSso Indicates that the SSO service itself is being registered\n" +
              "\n" +
              " For the format of the spec file, please refer to the example provided here:\n" +
              " https://source.example/" +
              "examples/service-spec-example.properties\n" +
              "\n" +
              "** DEPRECATED **  Please use CmHttpsRegistration / cmreghttps");
   }

   public static void register(String address, String username, String password, String file,
                               int attempts, int interval, boolean bootstrapSso) throws Exception {
       // The spec is parsed before any connection is made, so a bad file fails without contacting
       // CM.
       ServiceSpec spec = ServiceSpecFactory.createServiceSpec(file);
       ComponentManagerClient cm = null;

       try {
           cm = new ComponentManagerClient(address);
           // With the default single attempt, the client does not wait for CM to start.
           if (attempts > 1) {
               cm.waitForStart(attempts, interval);
           }
           // When bootstrapping, the spec being registered is used as the SSO location instead of
           // asking CM for it.
           SsoClient sso = new SsoClient(bootstrapSso ? (ServiceBase) spec : cm.lookupSso(false));

           sso.loginUsingPassword(username, password);
           // The token and key from the login just made are handed to the CM client before
           // registration.
           cm.login(sso.lastToken(), sso.lastPrivateKey());
           cm.registerService(spec);
       } finally {
           // The client is shut down even when login or registration throws. The exception still
           // reaches main.
           if (cm != null) {
               cm.shutdown();
           }
       }
   }
}

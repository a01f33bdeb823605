/*
 * Command-line tool that encrypts a password with a certificate from a keystore and prints the
 * base64 result on stdout. Properties are read through CliUtil, optionally extended by a file
 * named by the "prop" property. A "help" property prints usage and exits 0. A missing property or
 * a failure to load the keystore, find the certificate or encrypt exits with EXIT_ERROR.
 */
package com.vmware.cis.cli;

import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.cis.common.util.CipherHelper;

import java.security.KeyStore;
import java.security.cert.Certificate;

public class EncryptPassword {
   public static final int EXIT_ERROR = 1;
   public static final int EXIT_SUCCESS = 0;
   
   public static void usage() {
      System.err.format("%nusage: encryptpassword [-prop <filename>] [-<property> ...] [-help]%n"
            + "  help            Print this help%n"
            + "  prop            Property file with desired information%n"
            + "  property        Property passed on the command line, overrides values in file%n"
            + "%n Required Properties:%n");
      String format = "  %-25s %s%n";

      System.err.format(format, "keystore.path", "Path to keystore");
      System.err.format(format, "keystore.password", "Keystore password");
      System.err.format(format, "key.alias", "Alias of certificate to use");
      System.err.format(format, "password", "The password to encrypt");
   }

   /**
    * Throws instead of exiting, so main can print the stack trace and then the usage text before
    * exiting.
    */
   private static String needProp (String prop)
         throws IllegalArgumentException {
      String tmp = CliUtil.getProp(prop);
      if (tmp == null) {
         throw new IllegalArgumentException("Required argument " + prop + " not found");
      }
      return tmp;
   }
   
   public static void main(String[] args) {
      // Checked before the prop file is loaded, so a help entry inside that file has no effect.
      if (CliUtil.getProp("help") != null) {
         usage();
         System.exit(EXIT_SUCCESS);
      }
      
      String propfile = CliUtil.getProp("prop");
      if (propfile != null) {
         try {
            CliUtil.loadProps(propfile);
         } catch (Exception e) {
            System.err.println("Could not load propfile: " + propfile);
            e.printStackTrace(System.err);
            System.exit(EXIT_ERROR);
         }
      }

      String keyStorePath = null;
      String keyStorePassword = null;
      String keyAlias = null;
      String password = null;
      
      // Properties are checked in this order, and the first missing one stops the rest, so only
      // one missing name is reported per run.
      try {
         keyStorePath = needProp("keystore.path");
         keyStorePassword = needProp("keystore.password");
         keyAlias = needProp("key.alias");
         password = needProp("password");
      } catch (Exception e) {
         e.printStackTrace(System.err);
         usage();
         System.exit(EXIT_ERROR);
      }
      
      try {
         // The provider is registered before the keystore is loaded and the password encrypted.
         CipherHelper.addDefaultProvider();
         KeyStore keyStore = KeyStoreHelper.loadKeyStore(keyStorePath, keyStorePassword.toCharArray());
         Certificate cert = keyStore.getCertificate(keyAlias);
         // getCertificate returns null for an unknown alias; the exception is caught below and
         // exits with EXIT_ERROR.
         if (cert == null)
            throw new IllegalArgumentException(String.format(
                  "Failed to obtain certificate with alias '%s' in '%s'", keyAlias, keyStorePath)); 
         System.out.println(CipherHelper.encryptToBase64(cert, password.toCharArray()));
         System.exit(EXIT_SUCCESS);
      } catch (Exception e) {
         System.err.println("Failed to encrypt password");
         e.printStackTrace(System.err);
         System.exit(EXIT_ERROR);
      }
   }
}

package com.vmware.cis.cli;

import com.vmware.cis.cli.util.CliUtil;
import com.vmware.cis.common.sso.KeyStoreHelper;
import com.vmware.vim.sso.client.util.codec.Base64;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.regex.Matcher;

/**
 * Small utility that retrieves a certificate from a keystore and shows it
 * base64-encoded.
 */
public class CertUtil {

   /**
    * Used to rebuild line breaks in the encoded output, so the result follows the platform
    * separator.
    */
   private static final String LINESEP = System.getProperty("line.separator");

   /**
    * Print how to use
    */
   private static void showUsageAndExit() {
      System.err.println("Usage: -Dprops.file=path");
      System.err.println("");
      System.err.println("");
      System.err.println("props.file required properties:");
      System.err.println("");
      String format = "  %-25s %s%n";
      System.err.format(format, "keystore.path", "Path to keystore");
      System.err.format(format, "keystore.password", "Keystore password");
      System.err.format(format, "key.alias", "Alias of certificate to use");

      System.exit(1);
   }

   /** Fetch property with passed in name or exit */
   static String getPropertyOrDie(String propertyName) {
      String ret = com.vmware.cis.cli.util.CliUtil.getProp(propertyName);
      if (ret == null) {
         System.err.println("Missing required property " + propertyName);
         System.exit(1);
      }
      return ret;
   }

   /**
    * Parse parameters, load cert from keystore, etc...
    *
    * Accepts either
    *
    * 1. CertUtil -showAsBase64 &lt;keystore.path&gt; &lt;keystore.password&gt; &lt;key.alias&gt; to
    * return a certificate that's passed with parameters directly
    *
    * OR
    *
    * 2. CertUtil -Dprops.file=path where path is a file containing all
    * properties
    */
   public static void main(String[] args) {
      try {
         // Direct mode needs exactly four arguments with the flag first; any other shape falls
         // through to property-file mode.
         if (args.length == 4 && "-showAsBase64".equals(args[0])) {
            showAsBase64(args[1], args[2].toCharArray(), args[3]);
         } else {
            final String propFile;
            // showUsageAndExit never returns, so propFile is non-null past this check.
            if ((propFile = System.getProperty("props.file")) == null) {
               showUsageAndExit();
            }

            com.vmware.cis.cli.util.CliUtil.loadProps(propFile);

            final String keystorePath = getPropertyOrDie("keystore.path");
            final String keystorePassword = getPropertyOrDie("keystore.password");
            final String keyAlias = getPropertyOrDie("key.alias");

            showAsBase64(keystorePath, keystorePassword.toCharArray(), keyAlias);
         }
      } catch (Exception e) {
         // Exit codes: 1 for usage or a missing property, 2 for any exception caught here, 3 for
         // an alias with no certificate.
         System.err.println("Caught exception: " + e.getMessage());
         System.exit(2);
      }
   }

   /**
    * Show certificate at keyStorePath with alias as base64 encoded form.
    */
   private static void showAsBase64(String keyStorePath,
                                       char[] keyStorePassword, String alias)
         throws Exception {

      final KeyStore keyStore = KeyStoreHelper.loadKeyStore(keyStorePath,
            keyStorePassword);

      final Certificate cert = keyStore.getCertificate(alias);

      if (cert != null) {
         String encoded = Base64.encodeBase64String(cert.getEncoded());
         // CRLF is folded to LF first so the next step sees only one kind of break and no carriage
         // returns remain.
         encoded = encoded.replaceAll("\\r\\n",
               Matcher.quoteReplacement("\n"));
         // Each break becomes a backslash followed by the platform separator, as a line
         // continuation. quoteReplacement keeps the backslash literal rather than treating it as
         // an escape.
         encoded = encoded.replaceAll("\\n",
               Matcher.quoteReplacement('\\' + LINESEP));
         // Drops the trailing separator and the backslash before it when the encoded text ended
         // with a break. With "\n" as separator, "AB" plus backslash plus newline is 4
         // characters, and 4 - 1 - 1 = 2 keeps "AB".
         if (encoded.endsWith(LINESEP)) {
            encoded = encoded.substring(0, encoded.length() - LINESEP.length() - 1);
         }
         System.out.println(encoded);
      } else {
         System.err.println("Certificate with alias '" + alias + "' not found");
         System.exit(3);
      }
   }

}

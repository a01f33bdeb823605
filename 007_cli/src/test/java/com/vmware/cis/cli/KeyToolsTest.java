/*
 * Runs EncryptPassword and CertUtil in child JVMs on PKCS12 stores written by ToolRun.keyStore
 * with password "changeit". Successful output is checked against the one key pair the class makes,
 * and failing inputs against their exit codes.
 */
package com.vmware.cis.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.util.CipherHelper;

import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** EncryptPassword and CertUtil from their mains on a key store file. */
class KeyToolsTest {
   /**
    * One key pair, made once, that both tests store under different aliases.
    */
   private static final CertificateGenerator.CertificateAndPrivateKey KEY = key();

   /**
    * A static field initializer cannot throw checked exceptions, so this helper wraps them.
    */
   private static CertificateGenerator.CertificateAndPrivateKey key() {
      try {
         return CertificateGenerator.generateCertificate("CN=tool", 1);
      } catch (Exception e) {
         // Unchecked, so a failed key generation makes class initialization fail.
         throw new IllegalStateException(e);
      }
   }

   @Test
   void encryptPassword() throws Exception {
      String ks = ToolRun.keyStore("enc", KEY).toString();
      ToolRun r = ToolRun.run(EncryptPassword.class, Map.of("prop", ToolRun.props("keystore.path", ks,
            "keystore.password", "changeit", "key.alias", "enc", "password", "s3cret").toString()));
      assertEquals(0, r.exitCode, r.toString());
      // The output is Base64 ciphertext. Decrypting it with the private key must give back
      // "s3cret", which shows the tool encrypted with the certificate under the alias.
      assertEquals("s3cret", new String(CipherHelper.decryptFromBase64(KEY.getPrivateKey(), r.out.trim())));

      // a property missing, or an alias without a certificate
      assertEquals(1, ToolRun.run(EncryptPassword.class, Map.of("keystore.path", ks)).exitCode);
      // "none" is not an alias in the store, so the tool must exit with 1.
      assertEquals(1, ToolRun.run(EncryptPassword.class, Map.of("keystore.path", ks,
            "keystore.password", "changeit", "key.alias", "none", "password", "x")).exitCode);
   }

   @Test
   void certUtil() throws Exception {
      String ks = ToolRun.keyStore("c", KEY).toString();
      String expected = Base64.getEncoder().encodeToString(KEY.getCertificate().getEncoded());
      // Positional form: flag, store path, store password, alias.
      ToolRun r = ToolRun.run(CertUtil.class, Collections.emptyMap(), "-showAsBase64", ks, "changeit", "c");
      assertEquals(0, r.exitCode, r.toString());
      // lines end in a backslash (a properties continuation)
      assertEquals(expected, r.out.trim().replaceAll("\\\\\\R", ""));

      // The props.file form must print the same Base64 after the continuation backslashes are
      // removed.
      r = ToolRun.run(CertUtil.class, Map.of("props.file", ToolRun.props("keystore.path", ks,
            "keystore.password", "changeit", "key.alias", "c").toString()));
      assertEquals(expected, r.out.trim().replaceAll("\\\\\\R", ""), r.toString());

      // An unknown alias in positional form exits with 3, unlike the property errors, which exit
      // with 1.
      assertEquals(3, ToolRun.run(CertUtil.class, Collections.emptyMap(), "-showAsBase64", ks, "changeit", "none").exitCode);
      r = ToolRun.run(CertUtil.class, Map.of("props.file", ToolRun.props("keystore.path", ks).toString()));
      assertEquals(1, r.exitCode);
      assertTrue(r.err.contains("Missing required property keystore.password"), r.err);
   }
}

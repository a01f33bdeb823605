/*
 * Tests that KeyStoreProviderImpl with type vks opens a named store through the VECS security
 * provider. The test registers the provider if needed and points it at a temporary directory and
 * password via system properties. It then writes a PKCS12 file named after the store and loads
 * that store by name. A store name with no file behind it gives CertificateLoadException.
 */
package com.vmware.cis.license.server.common.cert.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.cert.CertificateLoadException;
import com.vmware.provider.VecsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KeyStoreProviderImpl opening a named VECS ("VKS") store through the VECS stand-in. */
class KeyStoreProviderImplTest {

   @Test
   void vksTypeLoadsTheNamedStore(@TempDir Path vecsDir) throws Exception {
      // Registers the provider only if absent, so repeated runs in one JVM do not add it twice.
      if (Security.getProvider("VECS") == null) {
         Security.addProvider(new VecsProvider());
      }
      // System properties are process-wide, so these values stay set for later tests in the same
      // JVM.
      System.setProperty("vecs.dir", vecsDir.toString());
      System.setProperty("vecs.password", "store-secret");
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(null, null);
      // Stored under the same password as vecs.password. Only the alias machine is checked later,
      // not the key itself.
      store.setEntry("machine", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
            new KeyStore.PasswordProtection("store-secret".toCharArray()));
      // The file is named after the store with a .p12 suffix inside vecs.dir, which is where the
      // MACHINE_SSL_CERT load below finds it.
      try (OutputStream out = new FileOutputStream(new File(vecsDir.toFile(), "MACHINE_SSL_CERT.p12"))) {
         store.store(out, "store-secret".toCharArray());
      }

      assertTrue(new KeyStoreProviderImpl("vks", "MACHINE_SSL_CERT").loadKeyStore().containsAlias("machine"));
      // No TRUSTED_ROOTS file was written, so loading that store fails.
      assertThrows(CertificateLoadException.class,
            () -> new KeyStoreProviderImpl("VKS", "TRUSTED_ROOTS").loadKeyStore());
   }
}

// Stand-in for the certificate store (VECS) key store implementation behind the "VKS" type (outside code).
package com.vmware.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * A "VKS" key store: loading with a {@link VecsLoadStoreParameter} reads the file
 * &lt;vecs.dir&gt;/&lt;store name&gt;.p12 (PKCS12) with the password &lt;vecs.password&gt;; loading without
 * one reads the TRUSTED_ROOTS store, or the given stream. Settings (system properties): {@code vecs.dir},
 * default &lt;user home&gt;/vecs; {@code vecs.password}, default "changeit". Changes stay in memory.
 */
public class VecsKeyStoreSpi extends KeyStoreSpi {

   public static final String DIR_PROPERTY = "vecs.dir";
   public static final String PASSWORD_PROPERTY = "vecs.password";
   private static final String TRUSTED_ROOTS_STORE = "TRUSTED_ROOTS";

   private final KeyStore _store;

   public VecsKeyStoreSpi() throws KeyStoreException {
      _store = KeyStore.getInstance("PKCS12");
   }

   @Override
   public void engineLoad(KeyStore.LoadStoreParameter param)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      if (!(param instanceof VecsLoadStoreParameter)) {
         throw new IllegalArgumentException("A VecsLoadStoreParameter names the store to load");
      }
      loadStore(((VecsLoadStoreParameter) param).getStoreName());
   }

   @Override
   public void engineLoad(InputStream stream, char[] password)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      if (stream == null) {
         loadStore(TRUSTED_ROOTS_STORE);
      } else {
         _store.load(stream, password);
      }
   }

   private void loadStore(String storeName) throws IOException, NoSuchAlgorithmException, CertificateException {
      File dir = new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("user.home"), "vecs").getPath()));
      File file = new File(dir, storeName + ".p12");
      if (!file.isFile()) {
         throw new FileNotFoundException("No VECS store " + storeName + " (" + file + ")");
      }
      try (InputStream in = new FileInputStream(file)) {
         _store.load(in, System.getProperty(PASSWORD_PROPERTY, "changeit").toCharArray());
      }
   }

   @Override
   public void engineStore(OutputStream stream, char[] password)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
         _store.store(stream, password);
      } catch (KeyStoreException e) {
         throw new IOException(e);
      }
   }

   @Override
   public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
      try {
         // VECS entries are read without a password: a null one takes the store's
         return _store.getKey(alias, password != null ? password
               : System.getProperty(PASSWORD_PROPERTY, "changeit").toCharArray());
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public Certificate[] engineGetCertificateChain(String alias) {
      try {
         return _store.getCertificateChain(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public Certificate engineGetCertificate(String alias) {
      try {
         return _store.getCertificate(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public Date engineGetCreationDate(String alias) {
      try {
         return _store.getCreationDate(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public String engineGetCertificateAlias(Certificate cert) {
      try {
         return _store.getCertificateAlias(cert);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
         throws KeyStoreException {
      _store.setKeyEntry(alias, key, password, chain);
   }

   @Override
   public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      _store.setKeyEntry(alias, key, chain);
   }

   @Override
   public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      _store.setCertificateEntry(alias, cert);
   }

   @Override
   public void engineDeleteEntry(String alias) throws KeyStoreException {
      _store.deleteEntry(alias);
   }

   @Override
   public Enumeration<String> engineAliases() {
      try {
         return _store.aliases();
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public boolean engineContainsAlias(String alias) {
      try {
         return _store.containsAlias(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public int engineSize() {
      try {
         return _store.size();
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public boolean engineIsKeyEntry(String alias) {
      try {
         return _store.isKeyEntry(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public boolean engineIsCertificateEntry(String alias) {
      try {
         return _store.isCertificateEntry(alias);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }
}

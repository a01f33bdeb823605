package com.vmware.cis.license.common.cert;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertUtil {

   /**
    * Key store type of a PEM file holding certificates and at most one private key.
    */
   public static final String PEM_KEYSTORE_TYPE = "pem";

   /**
    * Alias of the private key entry of a PEM key store; its chain is the file's certificates in
    * file order. Without a key, each certificate becomes a trusted entry "cert-&lt;index&gt;".
    */
   public static final String PEM_KEY_ALIAS = "key";

   /**
    * Loads a key store of the given type through a load/store parameter (e.g. a VECS store).
    */
   public static KeyStore loadKeyStore(String type, KeyStore.LoadStoreParameter parameter)
         throws CertificateLoadException {
      try {
         KeyStore keyStore = KeyStore.getInstance(type);
         keyStore.load(parameter);
         return keyStore;
      } catch (Exception e) {
         throw new CertificateLoadException(e);
      }
   }

   /**
    * Loads a key store file of the given type; type "pem" reads a PEM file.
    */
   public static KeyStore loadKeyStore(URL location, String password, String type)
         throws CertificateLoadException {
      char[] passwordChars = password == null ? null : password.toCharArray();
      try (InputStream input = location.openStream()) {
         if (PEM_KEYSTORE_TYPE.equalsIgnoreCase(type)) {
            return loadPemKeyStore(input, passwordChars);
         }
         KeyStore keyStore = KeyStore.getInstance(type);
         keyStore.load(input, passwordChars);
         return keyStore;
      } catch (Exception e) {
         throw new CertificateLoadException(e);
      }
   }

   private static KeyStore loadPemKeyStore(InputStream input, char[] password) throws Exception {
      List<Certificate> certificates = new ArrayList<Certificate>();
      PrivateKey privateKey = null;
      JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
      PEMParser parser = new PEMParser(new InputStreamReader(input, StandardCharsets.US_ASCII));
      for (Object pemObject = parser.readObject(); pemObject != null; pemObject = parser.readObject()) {
         if (pemObject instanceof X509CertificateHolder) {
            certificates.add(new JcaX509CertificateConverter()
                  .getCertificate((X509CertificateHolder) pemObject));
         } else if (pemObject instanceof PrivateKeyInfo) {
            privateKey = keyConverter.getPrivateKey((PrivateKeyInfo) pemObject);
         } else if (pemObject instanceof PEMKeyPair) {
            privateKey = keyConverter.getKeyPair((PEMKeyPair) pemObject).getPrivate();
         }
      }

      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      if (privateKey != null) {
         keyStore.setKeyEntry(PEM_KEY_ALIAS, privateKey, password == null ? new char[0] : password,
               certificates.toArray(new Certificate[0]));
      } else {
         for (int i = 0; i < certificates.size(); i++) {
            keyStore.setCertificateEntry("cert-" + i, certificates.get(i));
         }
      }
      return keyStore;
   }
}

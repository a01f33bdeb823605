package com.vmware.cis.common.sso;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Auxiliary class containing methods related to key stores.
 */
public class KeyStoreHelper {
   /**
    * Wraps every failure of this helper. Its constructors are private, so only KeyStoreHelper
    * creates it.
    */
   public static class KeyStoreHelperException extends Exception {
      private static final long serialVersionUID = 1L;

      private KeyStoreHelperException(Throwable cause) {
         super(cause);
      }

      private KeyStoreHelperException(String message, Throwable cause) {
         super(message, cause);
      }

      private KeyStoreHelperException(String message) {
         super(message);
      }

      private KeyStoreHelperException() {
         super();
      }
   }

   /**
    * The order matters: loadKeyStore(String, char[]) tries JKS first and falls back to PKCS12.
    * This array must stay non-empty, or that method ends up throwing null.
    */
   private static final String[] KEYSTORE_TYPES = { "JKS", "PKCS12" };

   /**
    * Reads a file, attempts to open it as a keystore with a given type, and returns the loaded
    * keystore on success or throws a KeyStoreHelperException otherwise.
    * 
    * @param fileName
    *           Path to keystore file.
    * @param password
    *           Keystore master password.
    * @param keyStoreType
    *           Key store type.
    * @return Loaded keystore.
    * @throws KeyStoreHelperException
    */
   @SuppressWarnings("resource")
   public static KeyStore loadKeyStore(String fileName, char[] password, String keyStoreType)
         throws KeyStoreHelperException {
      KeyStore keyStore;
      FileInputStream in = null;

      try {
         keyStore = KeyStore.getInstance(keyStoreType);
         in = new FileInputStream(fileName);

         // The stream is closed in finally, so the file handle is released even when load fails,
         // for example on a wrong password or type.
         try {
            keyStore.load(in, password);
         } finally {
            if (in != null) {
               in.close();
            }
         }
      } catch (FileNotFoundException ex) {
         throw new KeyStoreHelperException(ex);
      } catch (KeyStoreException ex) {
         throw new KeyStoreHelperException(ex);
      } catch (CertificateException ex) {
         throw new KeyStoreHelperException(ex);
      } catch (NoSuchAlgorithmException ex) {
         throw new KeyStoreHelperException(ex);
      } catch (IOException ex) {
         throw new KeyStoreHelperException(ex);
      }

      return keyStore;
   }

   /**
    * Reads a file, attempts to open it as a keystore, returns the loaded keystore on success or
    * throws a KeyStoreHelperException otherwise.
    * 
    * @param fileName
    *           Path to keystore file.
    * @param password
    *           Keystore master password.
    * @return Loaded keystore.
    * @throws KeyStoreHelperException
    */
   public static KeyStore loadKeyStore(String fileName, char[] password)
         throws KeyStoreHelperException {
      KeyStore ret = null;
      KeyStoreHelperException firstException = null;

      // Returns the first type that loads.
      for (String type : KeyStoreHelper.KEYSTORE_TYPES) {
         try {
            ret = loadKeyStore(fileName, password, type);
            return ret;
         } catch (KeyStoreHelperException ex) {
            if (firstException == null) {
               firstException = ex;
            }
         }
      }

      // When every type fails, the error from the first (JKS) attempt is reported, and later
      // failures are dropped.
      throw firstException;
   }

   /**
    * Stores the keystore into a file with the given path.
    * 
    * @param fileName
    *           Path to keystore file.
    * @param password
    *           Keystore master password.
    * @param keyStore
    *           Keystore.
    * @throws KeyStoreHelperException
    *            if an exception occurs.
    */
   public static void storeKeyStore(String fileName, char[] password, KeyStore keyStore)
         throws KeyStoreHelperException {
      FileOutputStream out = null;

      try {
         // Opening the file truncates any existing file. If store fails partway, the file is left
         // incomplete.
         out = new FileOutputStream(fileName);
         try {
            keyStore.store(out, password);
         } finally {
            if (out != null) {
               out.close();
            }
         }
      } catch (Exception ex) { //NOPMD
         throw new KeyStoreHelperException(ex);
      }
   }
}

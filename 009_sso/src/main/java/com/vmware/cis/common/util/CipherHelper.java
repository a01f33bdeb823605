package com.vmware.cis.common.util;

import com.vmware.provider.VecsProvider;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts secrets (e.g. passwords in configuration files) with the public key of a certificate,
 * so that only the holder of the matching private key can read them. The text form is base64.
 */
public class CipherHelper {
   private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

   /**
    * Wraps every failure of this helper.
    */
   public static class CipherHelperException extends Exception {
      private static final long serialVersionUID = 1L;

      private CipherHelperException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /**
    * Registers the certificate store (VECS) provider, which serves the "VKS" key store type, unless
    * it is registered already.
    */
   public static synchronized void addDefaultProvider() {
      VecsProvider provider = new VecsProvider();
      if (Security.getProvider(provider.getName()) == null) {
         Security.addProvider(provider);
      }
   }

   /**
    * @return the secret (UTF-8) encrypted with the certificate's public key, in base64
    */
   public static String encryptToBase64(Certificate cert, char[] secret)
         throws CipherHelperException {
      ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
      byte[] plain = Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());
      try {
         return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, cert.getPublicKey(), plain));
      } finally {
         Arrays.fill(plain, (byte) 0);
         Arrays.fill(bytes.array(), (byte) 0);
      }
   }

   /**
    * @return the secret that {@link #encryptToBase64} encrypted for this private key's certificate
    */
   public static char[] decryptFromBase64(Key privateKey, String encrypted)
         throws CipherHelperException {
      byte[] data;
      try {
         data = Base64.getDecoder().decode(encrypted);
      } catch (IllegalArgumentException | NullPointerException e) {
         throw new CipherHelperException("The encrypted text is not base64", e);
      }
      byte[] plain = crypt(Cipher.DECRYPT_MODE, privateKey, data);
      CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
      Arrays.fill(plain, (byte) 0);
      return Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
   }

   private static byte[] crypt(int mode, Key key, byte[] data) throws CipherHelperException {
      try {
         Cipher cipher = Cipher.getInstance(TRANSFORMATION);
         cipher.init(mode, key);
         return cipher.doFinal(data);
      } catch (Exception e) {
         throw new CipherHelperException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt")
               + " the secret", e);
      }
   }
}

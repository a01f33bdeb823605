// Stand-in for the licence checker helper com.vmware.licensecheck.Encrypt (outside code).
package com.vmware.licensecheck;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encrypt {

   private static final int IV_LENGTH = 12;

   private Encrypt() {
   }

   public static class EncryptV1Exception extends Exception {

      private static final long serialVersionUID = 1L;

      public EncryptV1Exception(Throwable cause) {
         super(cause);
      }
   }

   /** AES-GCM under the SHA-256 of the pass phrase; the result is the random IV followed by the cipher text. */
   public static byte[] encryptV1(byte[] data, String passPhrase) throws EncryptV1Exception {
      try {
         byte[] key = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(StandardCharsets.UTF_8));
         byte[] iv = new byte[IV_LENGTH];
         new SecureRandom().nextBytes(iv);
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
         byte[] encrypted = cipher.doFinal(data);
         byte[] result = new byte[IV_LENGTH + encrypted.length];
         System.arraycopy(iv, 0, result, 0, IV_LENGTH);
         System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
         return result;
      } catch (GeneralSecurityException e) {
         throw new EncryptV1Exception(e);
      }
   }
}

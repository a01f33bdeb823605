package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.embedded.server.common.serialization.impl.DigestUtil;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a dump with a SHA-256 digest of every byte passed to update. The signature is the
 * digest in Base64.
 */
public class DumpSignerImpl implements DumpSigner {

   private final MessageDigest _digest;

   public DumpSignerImpl() throws NoSuchAlgorithmException {
      _digest = MessageDigest.getInstance(DigestUtil.DIGEST_ALGORITHM);
   }

   @Override
   public void update(byte[] b, int off, int len) {
      _digest.update(b, off, len);
   }

   @Override
   public String finish() {
      return CodecUtil.encodeBase64(_digest.digest());
   }
}

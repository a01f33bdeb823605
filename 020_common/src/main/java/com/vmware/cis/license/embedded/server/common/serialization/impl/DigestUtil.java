package com.vmware.cis.license.embedded.server.common.serialization.impl;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds common constants and methods for digest computation.
 */
public class DigestUtil {
    public static final String DIGEST_ALGORITHM = "SHA-256";
    public static final String DIGEST_SALT = "%%%^^^^^****!10x";
    public static final byte   DIGEST_MARKER = (byte) -1;

    /**
     * Compute the digest of the given data in byte array and return
     * a digest byte array.
     *
     * @param data
     *            the data to compute digest
     * @return the digest
     */
    public static byte[] computeDigest(byte[] data) throws IOException {
        try {
            MessageDigest algorithm = MessageDigest.getInstance(DIGEST_ALGORITHM);
            algorithm.reset();
            algorithm.update(data);
            algorithm.update(DIGEST_SALT.getBytes());
            byte[] digest = algorithm.digest();
            assert digest.length == getDigestLengthInBytes();
            return digest;
        } catch (Exception ex) {
            throw new IOException("Could not compute data digest", ex);
        }
    }

    private static int getDigestLengthInBytes() throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance(DIGEST_ALGORITHM);
        int digestLengthInBytes = algorithm.getDigestLength();
        assert digestLengthInBytes > 0;
        return digestLengthInBytes;
    }
}

/*
 * Wraps an existing serializer so its output is followed by a marker byte and a SHA-256 digest of
 * the payload plus a fixed salt, which the matching deserializer wrapper checks.
 */
package com.vmware.cis.license.embedded.server.common.serialization.impl;

import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Serializer wrapper which helps already existing serializers to make
 * tamper-proof.
 */
public class TamperProofSerializerWrapperImpl<T> extends BaseSerializer<T> implements Serializer<T> {

    private final BaseSerializer<T> _serializer;

    public TamperProofSerializerWrapperImpl(BaseSerializer<T> serializer) {
        _serializer = serializer;
    }

    @Override
    public void serializeData(T data, OutputStream outputStream)
            throws SerializeException, IOException {

        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance(DigestUtil.DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            throw new SerializeException("Digest algorithm not found", ex);
        }
        algorithm.reset();
        DigestOutputStream digestOutputStream = new DigestOutputStream(
                outputStream, algorithm);
        // Every payload byte passes through the digest stream and updates the algorithm as it is
        // written.
        _serializer.serializeData(data, digestOutputStream);

        digestOutputStream.flush();
        // The salt is fed only to the digest and is never written to the output.
        algorithm.update(DigestUtil.DIGEST_SALT.getBytes());
        byte[] digest = algorithm.digest();
        // The digest is already taken, so writing the marker and digest does not change the stored
        // value.
        digestOutputStream.write(DigestUtil.DIGEST_MARKER);
        digestOutputStream.write(digest);
        digestOutputStream.flush();
    }
}

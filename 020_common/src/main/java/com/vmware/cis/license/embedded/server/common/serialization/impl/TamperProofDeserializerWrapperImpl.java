/*
 * Checks data written by the serializer wrapper, laid out as payload bytes, one marker byte, then
 * a SHA-256 digest of the payload followed by the salt. The wrapped deserializer reads through a
 * filter stream that hashes bytes until the marker, then reports end of data and keeps the
 * remaining bytes as the stored digest. After deserialization, the stored digest is completed from
 * the stream and compared with the recomputed one, and a mismatch raises TamperedDataException.
 */
package com.vmware.cis.license.embedded.server.common.serialization.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializer wrapper which helps already existing serializers to make
 * tamper-proof.
 */
public class TamperProofDeserializerWrapperImpl<T> extends BaseDeserializer<T> implements Deserializer<T> {

    private final BaseDeserializer<T> _deserializer;

    public TamperProofDeserializerWrapperImpl(BaseDeserializer<T> deserializer) {
        _deserializer = deserializer;
    }

    @Override
    public T deserializeData(InputStream inputStream)
            throws DeserializeException, IOException {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance(DigestUtil.DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            throw new DeserializeException("Digest algorithm not found", ex);
        }
        algorithm.reset();
        DigestInputStreamEx digestInputStream = new DigestInputStreamEx(
                inputStream, algorithm);
        // The inner deserializer sees only payload bytes, because the marker and digest bytes are
        // hidden as end of stream.
        T data = _deserializer.deserializeData(digestInputStream);
        try {
            // Must run after deserialization: the recomputed digest exists only once the marker
            // has been read, and this call pulls any digest bytes the inner deserializer left
            // unread.
            digestInputStream.validateDataNotTampered();
        } catch (IOException ex) {
            throw new DeserializeException.TamperedDataException(
                    "Tamper-proof check failed", ex);
        }
        return data;
    }

    private static class DigestInputStreamEx extends FilterInputStream {

        private final MessageDigest _algorithm;

        private final int _expectedDigestLength;

        private final List<Byte> _digestBytes;

        private byte[] _reComputedDigest;

        /**
         * Set once the marker is seen; from then on, bytes are stored as digest instead of hashed.
         */
        private boolean _isDataConsumed = false; // Pointer is on digest.

        private boolean _isEndOfStream = false; // Reached the end of stream.

        public DigestInputStreamEx(InputStream inputStream,
                MessageDigest algorithm) {
            super(inputStream);
            _algorithm = algorithm;
            // Stored digests shorter than this length fail validation; for SHA-256 it is 32 bytes.
            _expectedDigestLength = algorithm.getDigestLength();
            _digestBytes = new ArrayList<Byte>(_expectedDigestLength);
        }

        @Override
        public int read() throws IOException {
            int ch = in.read();
            if (ch != -1) {
                processByte((byte) ch);
                if (_isDataConsumed) {
                    // The marker byte itself also returns -1, so the caller never receives it.
                    ch = -1; // we don't have data anymore
                }
            } else {
                _isEndOfStream = true;
            }
            return ch;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int bytesRead = in.read(b, off, len);
            int resultBytesRead = bytesRead;
            if (bytesRead != -1) {
                int pos = off;
                while (pos < off + bytesRead) {
                    processByte(b[pos]);
                    if (_isDataConsumed) {
                        // Bytes from the marker on are zeroed and dropped from the count, while
                        // payload bytes before them stay at the front of the buffer; reading a, b,
                        // marker, d1, d2 returns 2.
                        b[pos] = 0;
                        resultBytesRead--;
                    }
                    pos += 1;
                }
            } else {
                _isEndOfStream = true;
            }
            // If every byte in this chunk was marker or digest, the chunk is reported as end of
            // stream; a zero-length request still returns 0.
            if (resultBytesRead == 0 && len != 0) {
                resultBytesRead = -1;
            }
            return resultBytesRead;
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        public void validateDataNotTampered() throws IOException {
            // If no marker was ever seen, nothing is added to the digest list, so reading runs to
            // end of stream and fails here.
            while (_digestBytes.size() < _expectedDigestLength) {
                read();
                if (_isEndOfStream) {
                    throw new IOException("Invalid digest value.");
                }
            }
            assert _digestBytes.size() == _expectedDigestLength;
            assert _digestBytes.size() == _reComputedDigest.length;
            for (int i = 0; i < _expectedDigestLength; ++i) {
                if (_digestBytes.get(i).byteValue() != _reComputedDigest[i]) {
                    throw new IOException("Data has been tampered.");
                }
            }
        }

        private void processByte(byte b) {
            if (!_isDataConsumed) {
                if (b == DigestUtil.DIGEST_MARKER) {
                    // The salt is appended exactly as the serializer does, so the two digests can
                    // match.
                    _algorithm.update(DigestUtil.DIGEST_SALT.getBytes());
                    _reComputedDigest = _algorithm.digest();
                    _isDataConsumed = true; // reading digest
                } else {
                    _algorithm.update(b);
                }
            } else {
                _digestBytes.add(b);
            }
        }
    }
}

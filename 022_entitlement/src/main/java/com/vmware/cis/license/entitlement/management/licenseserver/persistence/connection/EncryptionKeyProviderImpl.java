/*
 * Supplies the database encryption key from the first line of a file, reading it lazily and
 * caching it in the instance. The file is read on the first successful call only, and later edits
 * to it are not seen by this instance.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Default implementation of {@link EncryptionKeyProvider}
 */
public class EncryptionKeyProviderImpl implements EncryptionKeyProvider {

    private final String encryptionKeyFilePath;

    private String encryptionKey;

    public EncryptionKeyProviderImpl(String encryptionKeyFilePath) {
        this.encryptionKeyFilePath = Objects.requireNonNull(encryptionKeyFilePath);
    }

    @Override
    public String getEncryptionKey() {
        // A failed read leaves the field null, so the next call tries the file again. An empty
        // file makes get(0) throw IndexOutOfBoundsException instead of the wrapped exception
        // below.
        if (encryptionKey == null) {
            try {
                encryptionKey = Files.readAllLines(Paths.get(encryptionKeyFilePath)).get(0);
            } catch (IOException e) {
                throw new RuntimeException("Failed to acquire encryption key", e);
            }
        }

        return encryptionKey;
    }
}

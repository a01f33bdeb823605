package com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection;

/**
 * Provider of an encryption key for SQLite database.
 */
public interface EncryptionKeyProvider {

    /**
     * Returns the key that is placed into the SQLite connection URL.
     */
    String getEncryptionKey();
}

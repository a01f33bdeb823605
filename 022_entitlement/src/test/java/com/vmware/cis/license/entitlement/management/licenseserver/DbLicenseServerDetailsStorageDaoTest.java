/*
 * Runs the database-backed license server details store through one full sequence. The store sits
 * on a connection that AssetsStorageDaoImplTest.connection builds in a JUnit temporary directory.
 * It is initialised, written, overwritten, read and pruned in that order. Each assertion depends
 * on the state the earlier steps left behind. Together they show that a write reusing an existing
 * id replaces that record, and that removing by id leaves the other record intact.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.LicenseServerDetailsEntity;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbLicenseServerDetailsStorageDaoTest {
    @TempDir
    Path dir;

    @Test
    void createsUpdatesReadsAndRemovesDetails() throws Exception {
        DbLicenseServerDetailsStorageDao store = new DbLicenseServerDetailsStorageDao(AssetsStorageDaoImplTest.connection(dir, "test-key"));
        // init is called before any write, and the create, read and remove calls below rely on
        // that order.
        store.init();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        store.createOrUpdateLicenseServerDetails(new LicenseServerDetailsEntity(first, "ls-1", URI.create("https://localhost:8443/ls"), "k1"));
        store.createOrUpdateLicenseServerDetails(new LicenseServerDetailsEntity(second, "ls-2", URI.create("https://localhost:9443/ls"), "k2"));
        LicenseServerDetailsEntity renamed = new LicenseServerDetailsEntity(first, "ls-1b", URI.create("https://localhost:8444/ls"), "k1b");
        // Same id as the first record, with every other field changed. The count of 2 below proves
        // this replaced the record instead of adding a third.
        store.createOrUpdateLicenseServerDetails(renamed);

        assertEquals(Optional.of(renamed), store.getLicenseServerDetails(first));
        assertEquals(2, store.getLicenseServerDetails().size());

        // Removal takes a list of ids. After removing the second id, the full read returns only
        // the replaced first record.
        store.removeLicenseServerDetails(List.of(second));
        assertEquals(List.of(renamed), store.getLicenseServerDetails());
    }
}

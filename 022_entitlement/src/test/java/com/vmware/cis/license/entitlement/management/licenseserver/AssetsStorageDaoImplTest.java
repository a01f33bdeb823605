/*
 * Checks the hardware id store on an encrypted SQLite file in a per-test temporary folder, and the
 * in-memory cache built over it. Each test opens a fresh store with a key file, and init creates
 * the table before any call. The checks cover set, update, lookup both ways, removal, the two
 * kinds of duplicate failure, encryption of the file and keeping the cache in step with the store.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection.ConnectionProvider;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection.EncryptionKeyProviderImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetsStorageDaoImplTest {
    /**
     * JUnit creates a new folder for each test, so no stored rows carry over.
     */
    @TempDir
    Path dir;
    private AssetsStorageDaoImpl store;

    /** Connection as the program makes it: key file, then an SQLite file, then init creates the table. */
    static ConnectionProvider connection(Path dir, String key) throws Exception {
        // The key file is named after its key, so a second key can sit beside the first while both
        // connections open the same store.db.
        Path keyFile = Files.writeString(dir.resolve(key + ".key"), key + "\n");
        return new ConnectionProvider(new EncryptionKeyProviderImpl(keyFile.toString()), dir.resolve("store.db").toString());
    }

    @BeforeEach
    void open() throws Exception {
        store = new AssetsStorageDaoImpl(connection(dir, "test-key"));
        // init must run before any other call, because it creates the table.
        store.init();
    }

    @Test
    void storesAndRemovesHardwareIds() throws Exception {
        store.setHardwareId("host-1", "hw-1");
        store.setHardwareId("host-2", "hw-2");
        // A blank hardware id is not stored, so host-3 is missing from the map below.
        store.setHardwareId("host-3", " ");
        store.updateHardwareId("host-2", "hw-2b");

        assertEquals(Map.of("host-1", "hw-1", "host-2", "hw-2b"), store.getAllAssetEntityIdsToHardwareIds());
        // Reverse lookup from hardware id to asset id sees the updated value.
        assertEquals(Optional.of("host-2"), store.getAssetEntityIdToHardwareId("hw-2b"));

        store.removeHardwareIds(Set.of("host-1", "host-2"));
        assertFalse(store.getHardwareId("host-1").isPresent());
        // host-3 was never stored, so removing the other two leaves the map empty.
        assertEquals(Map.of(), store.getAllAssetEntityIdsToHardwareIds());
    }

    @Test
    void reportsHardwareIdUniquenessViolationApartFromOtherFailures() throws Exception {
        store.setHardwareId("host-1", "hw-1");
        store.setHardwareId("host-2", "hw-2");

        // Reusing a hardware id fails with the uniqueness subtype, both on set and on update.
        assertThrows(AssetStorageDaoHardwareIdUniquenessViolationException.class, () -> store.setHardwareId("host-3", "hw-1"));
        assertThrows(AssetStorageDaoHardwareIdUniquenessViolationException.class, () -> store.updateHardwareId("host-2", "hw-1"));
        // Setting an asset id that already has a row fails as well, but with the general
        // exception, so callers can tell it apart from a hardware id clash.
        AssetsStorageDaoException duplicateAsset = assertThrows(AssetsStorageDaoException.class,
                () -> store.setHardwareId("host-1", "hw-9"));
        assertFalse(duplicateAsset instanceof AssetStorageDaoHardwareIdUniquenessViolationException);
    }

    @Test
    void storeFileIsEncryptedWithItsKey() throws Exception {
        store.setHardwareId("host-1", "hw-1");

        // The first 15 bytes are compared with the plain SQLite header text; an encrypted file
        // does not start with it.
        byte[] header = Arrays.copyOf(Files.readAllBytes(dir.resolve("store.db")), 15);
        assertNotEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        AssetsStorageDaoImpl otherKey = new AssetsStorageDaoImpl(connection(dir, "other-key"));
        // A store opened with a different key fails either at init or at the first read; a throw
        // from either call passes.
        assertThrows(Exception.class, () -> {
            otherKey.init();
            otherKey.getAllAssetEntityIdsToHardwareIds();
        });
    }

    @Test
    void inMemoryCacheChangesOnlyAfterTheStoreAccepts() throws Exception {
        store.setHardwareId("host-1", "hw-1");
        // The cache is built after the row exists and still returns it.
        InMemoryAssetsStorageDao cache = new InMemoryAssetsStorageDao(store);
        assertEquals(Optional.of("hw-1"), cache.getHardwareId("host-1"));

        cache.setHardwareId("host-2", "hw-2");
        // The refused set must leave the cache unchanged; the map check below would show any
        // leftover host-3 entry.
        assertThrows(AssetStorageDaoHardwareIdUniquenessViolationException.class, () -> cache.setHardwareId("host-3", "hw-1"));
        cache.removeHardwareId("host-1");

        assertEquals(Map.of("host-2", "hw-2"), cache.getAllAssetEntityIdsToHardwareIds());
        // After each change the cache and the store hold the same rows.
        assertEquals(store.getAllAssetEntityIdsToHardwareIds(), cache.getAllAssetEntityIdsToHardwareIds());
        assertEquals(Optional.of("host-2"), cache.getAssetEntityIdToHardwareId("hw-2"));
    }

    @Test
    void inMemoryCacheLoadsStoredRowsWrittenBeforeAnEarlierSet() throws Exception {
        store.setHardwareId("host-1", "hw-1");
        InMemoryAssetsStorageDao cache = new InMemoryAssetsStorageDao(store);
        // A set through the cache must not hide rows that were stored before it, as the lookup
        // below checks.
        cache.setHardwareId("host-2", "hw-2");

        assertEquals(Optional.of("hw-1"), cache.getHardwareId("host-1"));
    }
}

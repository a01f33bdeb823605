/*
 * Jdbi SQL-object interface that keeps a one-to-one mapping between asset ids and hardware ids in
 * a single table. Both columns are non-null and each is unique, so a lookup in either direction
 * returns at most one row, and an empty Optional when none matches. createTable must run before
 * the other statements. insertHardwareId fails on a constraint error when either id already
 * exists, so changing an existing asset's hardware id has to go through updateHardwareId.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jdbi.v3.sqlobject.config.KeyColumn;
import org.jdbi.v3.sqlobject.config.ValueColumn;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlBatch;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlScript;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

/**
 * Data access object for assets to hardware ids mapping 
 */
public interface AssetsDao {

    @SqlScript("CREATE TABLE IF NOT EXISTS assets ("
            + "asset_id TEXT NOT NULL PRIMARY KEY, "
            + "hardware_id TEXT NOT NULL UNIQUE)")
    void createTable();

    @SqlUpdate("INSERT INTO assets (asset_id, hardware_id) VALUES (:assetId, :hardwareId)")
    void insertHardwareId(String assetId, String hardwareId);

    /**
     * An unknown asset id updates no row; moving to a hardware id already held by another asset
     * violates the UNIQUE constraint and fails.
     */
    @SqlUpdate("UPDATE assets " + "SET hardware_id=:hardwareId " + "WHERE asset_id=:assetId")
    void updateHardwareId(String assetId, String hardwareId);

    @SqlQuery("SELECT hardware_id FROM assets WHERE asset_id=:assetId")
    Optional<String> getHardwareId(String assetId);

    @SqlQuery("SELECT asset_id FROM assets WHERE hardware_id=:hardwareId")
    Optional<String> getAssetEntityIdForHardwareId(String hardwareId);

    @SqlQuery("SELECT asset_id, hardware_id FROM assets")
    @KeyColumn("asset_id")
    @ValueColumn("hardware_id")
    Map<String, String> getAllAssetIdsToHardwareIds();

    @SqlUpdate("DELETE FROM assets WHERE asset_id=:assetId")
    void delete(String assetId);

    /**
     * Runs the delete once per set element; ids with no row remove nothing.
     */
    @SqlBatch("DELETE FROM assets WHERE asset_id=:assetId")
    void delete(@Bind("assetId") Set<String> assetIds);

}

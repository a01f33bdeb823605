/*
 * Jdbi SQL-object interface storing one license server record per server uuid (name, endpoint and
 * API key) in a single table. The registered argument factories write UUID and URI parameters as
 * text. The column mappers read that text back, and the constructor mapper builds a
 * LicenseServerDetailsEntity from each row by column name. createTables must run before the
 * queries, and all writes go through the upsert, so a server uuid never produces a second row.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence;

import com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi.UriArgumentFactory;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi.UriColumnMapper;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi.UuidArgumentFactory;
import com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi.UuidColumnMapper;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.sqlobject.config.RegisterArgumentFactories;
import org.jdbi.v3.sqlobject.config.RegisterArgumentFactory;
import org.jdbi.v3.sqlobject.config.RegisterColumnMapper;
import org.jdbi.v3.sqlobject.config.RegisterColumnMappers;
import org.jdbi.v3.sqlobject.config.RegisterConstructorMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.BindBean;
import org.jdbi.v3.sqlobject.statement.SqlBatch;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlScript;
import org.jdbi.v3.sqlobject.statement.SqlScripts;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

/**
 * Each factory binds its type as its toString text, which fits the TEXT columns server_uuid and
 * endpoint.
 */
@RegisterArgumentFactories({
        @RegisterArgumentFactory(UuidArgumentFactory.class),
        @RegisterArgumentFactory(UriArgumentFactory.class)
})
@RegisterColumnMappers({
        // These mappers turn the server_uuid and endpoint text back into UUID and URI values for
        // the entity constructor.
        @RegisterColumnMapper(UriColumnMapper.class),
        @RegisterColumnMapper(UuidColumnMapper.class)
})
@RegisterConstructorMapper(LicenseServerDetailsEntity.class)
public interface LicenseServerDetailsDao {

    @SqlScripts(@SqlScript("CREATE TABLE IF NOT EXISTS license_server_details ("
            + "server_uuid TEXT NOT NULL PRIMARY KEY, "
            + "name TEXT NOT NULL, "
            + "endpoint TEXT NOT NULL, "
            + "api_key TEXT NOT NULL)"))
    void createTables();

    // Inserting an existing server_uuid does not fail; it overwrites name, endpoint and api_key
    // with the incoming (excluded) values. @BindBean fills each named parameter from the entity
    // getter of the same name, for example :apiKey from getApiKey().
    @SqlUpdate("INSERT INTO license_server_details (server_uuid, name, endpoint, api_key) " +
            "VALUES (:serverUuid, :name, :endpoint, :apiKey) "
            + "ON CONFLICT(server_uuid) " + "DO UPDATE SET "
            + "name=excluded.name, " + "endpoint=excluded.endpoint, "
            + "api_key=excluded.api_key")
    void upsertLicenseServerDetails(@BindBean LicenseServerDetailsEntity details);

    // The positional ? is bound to the single serverUuid argument through the UUID factory; an
    // empty Optional means no row matched.
    @SqlQuery("SELECT * FROM license_server_details WHERE server_uuid=?")
    Optional<LicenseServerDetailsEntity> getLicenseServerDetails(UUID serverUuid);

    @SqlQuery("SELECT * FROM license_server_details")
    List<LicenseServerDetailsEntity> getLicenseServerDetails();

    // Executes one delete per list element; uuids without a row are ignored.
    @SqlBatch("DELETE FROM license_server_details WHERE server_uuid=:serverUuid")
    void deleteLicenseServerDetails(@Bind("serverUuid") List<UUID> serverUuids);
}

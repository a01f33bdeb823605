package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

import java.net.URI;

/**
 * Interface for a DAO object for working with license storage.
 */
public interface LicenseStorageDao {

    /**
     * Adds a new row in the "License" table.
     *
     * @param license
     * @throws LicenseStorageException
     */
    void addLicense(License license) throws LicenseStorageException;

    /**
     * Gets rows from the "License" table, based on license key filter.
     * If the provided key filter is null or empty. all rows will be returned.
     *
     * @param licKeyFilter
     *      License key filter
     * @return
     *      array of License objects that match the provided filter
     * @throws LicenseStorageException
     */
    License[] getLicenses(String[] licKeyFilter)
        throws LicenseStorageException;

    /**
     * Remove row from "License" table based on provided license key.
     *
     * @param licenseKey
     *      license key used to identify the license row that will be removed
     * @throws LicenseStorageException
     */
    void removeLicense(String licenseKey)
        throws LicenseStorageException;

    /**
     * Sets a label for a specified license.
     *
     * @param licenseKey
     *      license key
     * @param key
     *      label key
     * @param value
     *      label value
     * @throws LicenseStorageException
     */
    void updateLicenseLabel(String licenseKey, String key, String value)
            throws LicenseStorageException;

    /**
     * Removes license label for a specified license.
     *
     * @param licenseKey
     * @param labelKey
     * @throws LicenseStorageException
     */
    void removeLicenseLabel(String licenseKey, String labelKey)
            throws LicenseStorageException;

    /**
     * Adds a new row in the "Entity" table.
     *
     * @param entity
     *      entity meta data
     * @throws LicenseStorageException
     */
    void addEntity(LicenseEntity entity)
        throws LicenseStorageException;

    /**
     * Update a row in the "Entity" table, matching the provided entity by uuid.
     *
     * @param entity
     *      entity meta data used to search row to update in the "Entity" table
     * @param updateLicenseLink
     *      flag to indicate whether the licenseId should be updated as well
     * @throws LicenseStorageException
     */
    void updateEntity(LicenseEntity entity, boolean updateLicenseLink)
        throws LicenseStorageException;

    /**
     * Updates an entity usage on way or another way:
     *      assign an entity to a license
     *      remove one entity from its license
     *
     * @param entity
     *      entity meta data used to search row to update in the "Entity" table
     * @param isAssign
     *      flag to indicate whether the licenseId should be assigned(true) or removed(false) to entity
     * @param allowUpgrade
     *      flag to indicate whether a license entity be assigned to a larger/costlier license
     * @throws LicenseStorageException
     */
    void updateEntityLicense(LicenseEntity entity, boolean isAssign, boolean allowUpgrade)
        throws LicenseStorageException;

    /**
     * Updates an entity usage on way or another way:
     *      assign an entity to a license
     *      remove one entity from its license
     *
     * @param entity
     *      entity meta data used to search row to update in the "Entity" table
     * @param isAssign
     *      flag to indicate whether the licenseId should be assigned(true) or removed(false) to entity
     * @param allowUpgrade
     *      flag to indicate whether a license entity be assigned to a larger/costlier license
     * @param updateLicenseKey
     *      flag to indicate that the licenseKey is to be updated to the new value.
     *          Only the case when licenseKey is invalid, set the flag to true
     * @throws LicenseStorageException
     */
    void updateEntityLicense(LicenseEntity entity, boolean isAssign, boolean allowUpgrade, boolean updateLicenseKey)
        throws LicenseStorageException;

    /**
     * Updates the entity usage on both way or the other way,
     * with the entity using URIs as the primary identifier.
     *
     * @param id    ID
     * @param entity    entity
     * @param isAssign  true to assign the license, false to unassign it
     * @throws LicenseStorageException
     *  declares throwage of general storage exceptions
     */
    void updateEntityLicense(
        URI id,
        LicenseEntity entity,
        boolean isAssign)
            throws LicenseStorageException;

    /**
     * Gets rows in the "License Entity" based on the provided set of
     * entity uuid filter values. If the filter is non-empty, the result
     * will contain only rows matching the filter's values. If it is
     * empty (i.e. non-provided), leading to no filter value for entity uuid
     * column, all entities will be returned.
     *
     * @param entityUuidFilter
     *      filter used as input for an "IN" check on the entity uuid column
     * @param sortOn
     *      column name that the results should be sorted on
     * @param rowCount
     *      number of rows to return
     * @param startsFromBeginning
     *      flag to indicate whether query should be executed from the beginning of the result
     *      set or from where it left off previously.
     * @return
     *     array of LicenEntity objects that match the provided filters
     * @throws LicenseStorageException
     */
    LicenseEntity[] getLicenseEntities(
            LicenseEntityIdentification[] entityUuidFilter,
            String sortOn,
            Integer rowCount,
            boolean startsFromBeginning)
        throws LicenseStorageException;

    /**
     * Remove an Entity from the "License Entity" table.
     *
     * @param entityUuid
     * @throws LicenseStorageException
     */
    void removeEntity(LicenseEntityIdentification entityUuid)
            throws LicenseStorageException;

    /**
     * Adds files (identified by their hashes) and properties for the files.
     *
     * @param files
     *      License files and properties.
     * @param overwrite
     * @throws LicenseStorageException
     */
    void addLicenseFiles(LicenseFile[] files, boolean overwrite)
        throws LicenseStorageException;

    /**
     * Returns an array with the added license files.
     *
     * @return
     *      array of license files.
     * @throws LicenseStorageException
     */
    LicenseFile[] getLicenseFiles()
        throws LicenseStorageException;

    /**
     * Get the Id that the entity used to assing and download license from/to CIS License.
     *
     * @param entity
     *      the entity stored on VC components
     * @return id
     *      the id string
     * @throws LicenseStorageException
     */
    URI getEntityCisLicenseId(LicenseEntity entity)
        throws LicenseStorageException;
}

package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * One entity's stored licensing data: its identification, product, license cost and key,
 * evaluation details and in-use features. No field is validated on set.
 */
public class LicenseEntity {
    /**
     * Constructor.
     */
    public LicenseEntity() {}

    /**
     * Called only by clone, so that every field, including the primitive cost, is copied in one
     * step.
     */
    private LicenseEntity(LicenseEntityIdentification identification,
                          String productName, String productVersion,
                          String fileVersion, String entityName,
                          int licenseCost, String licenseKey,
                          KeyAnyValue[] additionalProperties,
                          String evalLicenseKey, String evalExpiryDate,
                          String[] inUseFeatureList)
    {
        _entityIdentification = identification;
        _productName = productName;
        _productVersion = productVersion;
        _fileVersion = fileVersion;
        _entityName = entityName;
        _licenseCost = licenseCost;
        _licenseKey = licenseKey;
        _licenseAdditionalProperties = additionalProperties;
        _evalLicenseKey = evalLicenseKey;
        _evalExpiryDate = evalExpiryDate;
        _inUseFeatureList = inUseFeatureList;
    }

    /**
     * Get entity's identification.
     *
     * @return
     *      entity's identification
     */
    public LicenseEntityIdentification getEntityIdentification() {
        return _entityIdentification;
    }

    /**
     * Set entity identification.
     *
     * @param entityUuid
     */
    public void setEntityIdentification(LicenseEntityIdentification entityUuid) {
        _entityIdentification = entityUuid;
    }

    /**
     * Get entity's product name.
     *
     * @return
     *      entity's product name
     */
    public String getProductName() {
        return _productName;
    }

    /**
     * Set entity's product name.
     *
     * @param productName
     */
    public void setProductName(String productName) {
        _productName = productName;
    }

    /**
     * Get entity's product version.
     *
     * @return
     *      entity's product version
     */
    public String getProductVersion() {
        return _productVersion;
    }

    /**
     * Set entity's product version.
     *
     * @param productVersion
     */
    public void setProductVersion(String productVersion) {
        _productVersion = productVersion;
    }

    /**
     * Get entity's file version.
     *
     * @return
     *      entity's file version
     */
    public String getFileVersion() {
        return _fileVersion;
    }

    /**
     * Set entity's file version.
     *
     * @param fileVersion
     */
    public void setFileVersion(String fileVersion) {
        _fileVersion = fileVersion;
    }

    /**
     * Get entity's display name.
     *
     * @return
     *      entity's display name
     */
    public String getEntityName() {
        return _entityName;
    }

    /**
     * Set entity's name.
     *
     * @param entityName
     */
    public void setEntityName(String entityName) {
        _entityName = entityName;
    }

    /**
     * Get entity's license cost.
     *
     * @return
     *      entity's license cost
     */
    public int getLicenseCost() {
        // The value is 0 for an entity built with the no-arg constructor until setLicenseCost is
        // called.
        return _licenseCost;
    }

    /**
     * Set entity's license cost.
     *
     * @param licenseCost
     */
    public void setLicenseCost(int licenseCost) {
        _licenseCost = licenseCost;
    }

    /**
     * Get entity's license key.
     *
     * @return
     *      entity's license key
     */
    public String getLicenseKey() {
        return _licenseKey;
    }

    /**
     * Set entity's license key.
     *
     * @param licenseKey
     */
    public void setLicenseKey(String licenseKey) {
        _licenseKey = licenseKey;
    }

    /**
     * Get additional license properties.
     *
     * @return
     *      additional license properties
     */
    public KeyAnyValue[] getLicenseAdditionalProperties() {
        // Returns the stored array itself; element changes by the caller affect this entity and
        // any clones that share it.
        return _licenseAdditionalProperties;
    }

    /**
     * Set additional license properties.
     *
     * @param properties
     */
    public void setLicenseAdditionalProperties(KeyAnyValue[] properties) {
        _licenseAdditionalProperties = properties;
    }

    /**
     * Get evaluation license key.
     *
     * @return
     *      evaluation license key
     */
    public String getEvalLicenseKey() {
        return _evalLicenseKey;
    }

    /**
     * Set evaluation license key.
     *
     * @param evalKey
     */
    public void setEvalLicenseKey(String evalKey) {
        _evalLicenseKey = evalKey;
    }

    /**
     * Get evaluation expiry date.
     *
     * @return
     *      evaluation expiry date
     */
    public String getEvalExpiryDate() {
        // Kept as a String; this class neither parses the date nor checks its format.
        return _evalExpiryDate;
    }

    /**
     * Set evaluation expiry date.
     *
     * @param evalExpiryDate
     */
    public void setEvalExpiryDate(String evalExpiryDate) {
        _evalExpiryDate = evalExpiryDate;
    }

    /**
     * Get string array representing the set of features in use by the entity.
     *
     * @return
     *      array of strings representing the set of in use features
     */
    public String[] getInUseFeatureList() {
        // May be null. toString prints "null" in that case rather than an empty list.
        return _inUseFeatureList;
    }

    /**
     * Set in-use feature list.
     *
     * @param inUseFeatures
     */
    public void setInUseFeatureList(String[] inUseFeatures) {
        _inUseFeatureList = inUseFeatures;
    }

    @Override
    public String toString() {
        // The capacity is an initial size only and the builder grows for long keys or feature
        // lists. The identification and additional properties are not printed.
        StringBuilder objString = new StringBuilder(8 * 60);
        objString.append("(license.LicenseEntity) {\n");
        objString.append("   ");
        objString.append("productName = ");
        objString.append(getProductName());
        objString.append(",\n");
        objString.append("   ");
        objString.append("productVersion = ");
        objString.append(getProductVersion());
        objString.append(",\n");
        objString.append("   ");
        objString.append("fileVersion = ");
        objString.append(getFileVersion());
        objString.append(",\n");
        objString.append("   ");
        objString.append("entityName = ");
        objString.append(getEntityName());
        objString.append(",\n");
        objString.append("   ");
        objString.append("licenseCost = ");
        objString.append(getLicenseCost());
        objString.append(",\n");
        objString.append("   ");
        objString.append("licenseKey = ");
        objString.append(getLicenseKey());
        objString.append(",\n");
        objString.append("   ");
        objString.append("evalLicenseKey = ");
        objString.append(getEvalLicenseKey());
        objString.append(",\n");
        objString.append("   ");
        objString.append("evalExpiryDate = ");
        objString.append(getEvalExpiryDate());
        objString.append(",\n");
        objString.append("   ");
        objString.append("inUseFeatureList = ");

        if(getInUseFeatureList() == null) {
            objString.append("null");
        } else {
            objString.append("(STRING) [\n");

            // Entries are separated by commas, with none after the last. For example, {"a", "b"}
            // prints as a line "a," followed by a line "b".
            for(int i = 0; i < getInUseFeatureList().length; i++) {
                objString.append("      ");
                objString.append(getInUseFeatureList()[i]);

                if(i < (getInUseFeatureList().length - 1)) {
                    objString.append(",");
                }
                objString.append("\n");
            }
            objString.append("   ");
            objString.append("]");
        }
        objString.append("\n}");

        return objString.toString();
    }

    @Override
    public LicenseEntity clone() {
        LicenseEntity clonnedLicenseEntity = new LicenseEntity(
                                                    this._entityIdentification,
                                                    this._productName,
                                                    this._productVersion,
                                                    this._fileVersion,
                                                    this._entityName,
                                                    this._licenseCost,
                                                    this._licenseKey,
                                                    this._licenseAdditionalProperties,
                                                    this._evalLicenseKey,
                                                    this._evalExpiryDate,
                                                    this._inUseFeatureList);
        return clonnedLicenseEntity;
    }

    /**
     * Identifications are compared with LicenseEntityIdentification.equals, which treats a null
     * scope and an empty scope as equal.
     */
    private LicenseEntityIdentification _entityIdentification;
    private String _productName;
    private String _productVersion;
    private String _fileVersion;
    private String _entityName;
    private int _licenseCost;
    private String _licenseKey;
    private KeyAnyValue[] _licenseAdditionalProperties;
    private String _evalLicenseKey;
    private String _evalExpiryDate;
    private String[] _inUseFeatureList;
}

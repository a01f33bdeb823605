package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

import com.vmware.vim.binding.vim.KeyValue;

/**
 * An object that represents a single row in license storage's "license" table.
 */
public class License {
    /**
     * Constructor.
     */
    public License() {}

    /**
     * Constructor.
     *
     * @param key
     * @param total
     *      License's capacity.
     * @param productName
     * @param productVersion
     */
    public License(String key, int total, String productName, String productVersion) {
        // Usage and labels stay null here until setUsage and setLabels are called.
        _licenseKey = key;
        _licenseTotal = total;
        _productName = productName;
        _productVersion = productVersion;
    }

    /**
     * Get license key.
     *
     * @return
     *      license key
     */
    public String getLicenseKey() {
        return _licenseKey;
    }

    /**
     * Set license key.
     *
     * @param licenseKey
     */
    public void setLicenseKey(String licenseKey) {
        _licenseKey = licenseKey;
    }

    /**
     * Get license total.
     *
     * @return
     *      license total
     */
    public int getLicenseTotal() {
        return _licenseTotal;
    }

    /**
     * Set license total.
     *
     * @param total
     *      license total
     */
    public void setLicenseTotal(int total) {
        _licenseTotal = total;
    }

    /**
     * Get license's product name.
     *
     * @return
     *      license's product name
     */
    public String getProductName() {
        return _productName;
    }

    /**
     * Set license's product name.
     *
     * @param productName
     *      license's product name
     */
    public void setProductName(String productName) {
        _productName = productName;
    }

    /**
     * Get license product version.
     *
     * @return
     *      license product version
     */
    public String getProductVersion() {
        return _productVersion;
    }

    /**
     * Set license product version.
     *
     * @param productVersion
     *      license product version
     */
    public void setProductVersion(String productVersion) {
        _productVersion = productVersion;
    }

    /**
     * Get usage.
     *
     * @return
     *      usage
     */
    public Integer getUsage() {
        // Boxed, so it is null until a value is set; callers that unbox it must check for null
        // first.
        return _usage;
    }

    /**
     * Set usage.
     *
     * @param usage
     */
    public void setUsage(Integer usage) {
        _usage = usage;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show through in
     * this object.
     */
    public KeyValue[] getLabels() {
        return _labels;
    }

    public void setLabels(KeyValue[] labels) {
        _labels = labels;
    }

    @Override
    public String toString() {
        // Usage and labels are left out of this text. The capacity is only an initial size and
        // grows as needed.
        StringBuilder objString = new StringBuilder(4 * 60);
        objString.append("(license.License) {\n");
        objString.append("   ");
        objString.append("licenseKey = ");
        objString.append(getLicenseKey());
        objString.append(",\n");
        objString.append("   ");
        objString.append("licenseTotal = ");
        objString.append(getLicenseTotal());
        objString.append(",\n");
        objString.append("   ");
        objString.append("productName = ");
        objString.append(getProductName());
        objString.append(",\n");
        objString.append("   ");
        objString.append("productVersion = ");
        objString.append(getProductVersion());
        objString.append("\n}");
        return objString.toString();
    }

    private String _licenseKey;
    private int _licenseTotal;
    private String _productName;
    private String _productVersion;
    private Integer _usage;
    private KeyValue[] _labels;
}

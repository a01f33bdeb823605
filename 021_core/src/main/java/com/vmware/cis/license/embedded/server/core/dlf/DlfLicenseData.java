/*
 * Carries the properties decoded from one dormant license file for one serial key, filled field by
 * field through setters, and derives three identifiers from them. getProductId joins product name,
 * product version, edition key and every cost unit id; getProductCapabilityId appends the file
 * version when one is present; getUniqueId puts the serial key in front. Each identifier is
 * computed on its first call and cached, and no setter clears that cache, so all fields must be
 * set before any identifier getter runs. CostUnit and its subclass Entitlement are fixed records
 * of an id, a capacity and an enforcement type and scope.
 */
package com.vmware.cis.license.embedded.server.core.dlf;

import com.vmware.cis.license.common.misc.Util;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Represents the license properties described within a DLF file. The objects
 * are created by {@link DlfLicenseDataDecoder} using data from DLF files and
 * keyed by serial key.
 *
 */
public class DlfLicenseData {
    /**
     * Represents enforcement type.
     *
     */
    public enum EnforcementType {
        notEnforced,
        softEnforced,
        hardEnforced,
    }

    /**
     * Represents enforcement scope.
     *
     */
    public enum EnforcementScope {
        asset,
        license,
        product,
    }

    //
    // Fields are necessary to extract DLF data (e.g. entitlements) and
    // considered when determine uniqueness of DLF data
    //
    private String _serialKey;
    private String _encryptedSerialKey;
    private String _productName;
    private String _productVersion;
    private String _fileVersion;
    private String _editionKey;
    private String _editionName;
    /**
     * Primitive, so it reads 0 until setTotalUnits is called.
     */
    private int _totalUnits;
    private Calendar _expirationDate;
    private List<String> _features;
    private List<String> _addonFeatures;
    private Map<String, Object> _properties;
    /**
     * getProductId iterates this list, so it must be set, possibly to an empty list, before any
     * identifier getter is called; a null list makes the for-each loop throw NullPointerException.
     */
    private List<CostUnit> _costUnits;
    private List<Entitlement> _entitlements;
    private String _suiteLicense;
    private String _suiteName;
    private String _subscription;
    /**
     * Together with the two fields below, holds a cached identifier; null means not yet computed,
     * and once filled it is not recomputed even if the fields it was built from change later.
     */
    private String _uniqueId;
    private String _productCapabilityId;
    private String _productId;

    public String getSerialKey() {
        return _serialKey;
    }

    public void setSerialKey(String serialKey) {
        _serialKey = serialKey;
    }

    public String getEncryptedSerialKey() {
        return _encryptedSerialKey;
    }

    public void setEncryptedSerialKey(String encryptedSerialKey) {
        _encryptedSerialKey = encryptedSerialKey;
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(String productName) {
        _productName = productName;
    }

    public String getProductVersion() {
        return _productVersion;
    }

    public void setProductVersion(String productVersion) {
        _productVersion = productVersion;
    }

    public String getFileVersion() {
        return _fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        _fileVersion = fileVersion;
    }

    public String getEditionKey() {
        return _editionKey;
    }

    public void setEditionKey(String editionKey) {
        _editionKey = editionKey;
    }

    public String getEditionName() {
        return _editionName;
    }

    public void setEditionName(String editionName) {
        _editionName = editionName;
    }

    public String getSuiteLicense() {
        return _suiteLicense;
    }

    public void setSuiteLicense(String suiteLicense) {
        _suiteLicense = suiteLicense;
    }

    public String getSuiteName() {
        return _suiteName;
    }

    public void setSuiteName(String suiteName) {
        _suiteName = suiteName;
    }

    public String getSubscription() {
        return _subscription;
    }

    public void setSubscription(String subscription) {
        _subscription = subscription;
    }

    public List<CostUnit> getCostUnits() {
        return _costUnits;
    }

    public void setCostUnits(List<CostUnit> costUnits) {
        _costUnits = costUnits;
    }

    public List<Entitlement> getEntitlements() {
        return _entitlements;
    }

    public void setEntitlements(List<Entitlement> entitlements) {
        _entitlements = entitlements;
    }

    public int getTotalUnits() {
        return _totalUnits;
    }

    public void setTotalUnits(int totalUnits) {
        _totalUnits = totalUnits;
    }

    public List<String> getFeatures() {
        return _features;
    }

    public void setFeatures(List<String> features) {
        _features = features;
    }

    public List<String> getAddonFeatures() {
        return _addonFeatures;
    }

    public void setAddonFeatures(List<String> addonFeatures) {
        _addonFeatures = addonFeatures;
    }

    public Calendar getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(Calendar expirationDate) {
        _expirationDate = expirationDate;
    }

    public Map<String, Object> getProperties() {
        return _properties;
    }

    public void setProperties(Map<String, Object> properties) {
        _properties = properties;
    }

    /**
     * Gets unique identifier to distinguish DLF data.
     *
     * @return Unique identifier constructed based on serial key and product-feature.
     */
    public String getUniqueId() {
        if (_uniqueId == null) {
            String productCapabilityId = getProductCapabilityId();
            // String concatenation turns a null serial key into the text null; for example, serial
            // key K1 with capability id P1E1EVAL gives K1P1E1EVAL.
            _uniqueId = getSerialKey() + productCapabilityId;
        }
        return _uniqueId;
    }

    /**
     * Gets id to distinguish DLF data by product-feature.
     *
     * @return Unique identifier based on product-feature.
     */
    public String getProductCapabilityId() {
        if (_productCapabilityId == null) {
            String productId = getProductId();
            // The file version is appended only when Util.isNullOrEmpty rejects it, which also
            // keeps a null argument away from String.concat.
            if (!Util.isNullOrEmpty(getFileVersion())) {
                // Example: product id P1E plus file version EVAL gives P1EEVAL; without a file
                // version the result stays P1E.
                _productCapabilityId = productId.concat(getFileVersion());
            } else {
                _productCapabilityId = productId;
            }
        }
        return _productCapabilityId;
    }

    /**
     * Gets product identifier to distinguish DLF data by product.
     *
     * @return Unique identifier constructed based on product information
     */
    public String getProductId() {
        if (_productId == null) {
            // Parts are appended with no separator, and StringBuilder writes a null part as the
            // text null; name P, version 1, edition E and cost units cpu and vm give P1Ecpuvm.
            StringBuilder productId = new StringBuilder();
            productId.append(getProductName());
            productId.append(getProductVersion());
            productId.append(getEditionKey());
            // Cost unit ids are appended in list order, so the same units in a different order
            // produce a different id.
            for (CostUnit costUnit : getCostUnits()) {
                productId.append(costUnit.getId());
            }
            _productId = productId.toString();
        }
        return _productId;
    }

    /**
     * Base class for entitlement and cost unit.
     */
    public static class CostUnit {
        /**
         * Fields have no setters, so from outside the package a cost unit cannot change after
         * construction.
         */
        String _id;
        long _capacity;
        EnforcementType _enforcementType;
        EnforcementScope _enforcementScope;

        /**
         * Stores its arguments as given, without checking for null or negative capacity.
         */
        public CostUnit(String id, long capacity, EnforcementType enforcementType,
                EnforcementScope enforcementScope) {
            _id = id;
            _capacity = capacity;
            _enforcementType = enforcementType;
            _enforcementScope = enforcementScope;
        }

        public String getId() {
            return _id;
        }

        public long getCapacity() {
            return _capacity;
        }

        public EnforcementType getEnforcementType() {
            return _enforcementType;
        }

        public EnforcementScope getEnforcementScope() {
            return _enforcementScope;
        }
    }

    /**
     * Entitlement represents particular aspects of licensed product. For instance,
     * per host cpu limit on RAM. Limit on number of hosts that can be managed, etc.
     */
    public static class Entitlement extends CostUnit {
        /**
         * Adds no fields or behaviour; as a subclass, an Entitlement is also accepted wherever a
         * CostUnit is, including a cost unit list read by getProductId.
         */
        public Entitlement(String id, long capacity, EnforcementType enforcementType,
                EnforcementScope enforcementScope) {
            super(id, capacity, enforcementType, enforcementScope);
        }
    }
}

// Stand-in for the licence management SDK model com.vcf.clmsdk.lms.external.model.Entitlement (outside code).
package com.vcf.clmsdk.lms.external.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

/**
 * An entitlement as carried (snake_case JSON) in the payload of an entitlement JWS.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Entitlement {
    private UUID allocationId;
    private String entitlementType;
    private String name;
    private String assetType;
    private String productName;
    private String productDisplayName;
    private String productType;
    private OffsetDateTime startDate;
    private List<Component> components;
    private Policy policies;
    private LicenseServerAsset licenseServerAsset;
    private List<Subscription> subscriptions;
    private Long totalQuantity;

    public UUID getAllocationId() { return allocationId; }
    public void setAllocationId(UUID allocationId) { this.allocationId = allocationId; }
    public String getEntitlementType() { return entitlementType; }
    public void setEntitlementType(String entitlementType) { this.entitlementType = entitlementType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAssetType() { return assetType; }
    public void setAssetType(String assetType) { this.assetType = assetType; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDisplayName() { return productDisplayName; }
    public void setProductDisplayName(String productDisplayName) { this.productDisplayName = productDisplayName; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public OffsetDateTime getStartDate() { return startDate; }
    public void setStartDate(OffsetDateTime startDate) { this.startDate = startDate; }
    public List<Component> getComponents() { return components; }
    public void setComponents(List<Component> components) { this.components = components; }
    public Policy getPolicies() { return policies; }
    public void setPolicies(Policy policies) { this.policies = policies; }
    public LicenseServerAsset getLicenseServerAsset() { return licenseServerAsset; }
    public void setLicenseServerAsset(LicenseServerAsset licenseServerAsset) { this.licenseServerAsset = licenseServerAsset; }
    public List<Subscription> getSubscriptions() { return subscriptions; }
    public void setSubscriptions(List<Subscription> subscriptions) { this.subscriptions = subscriptions; }
    public Long getTotalQuantity() { return totalQuantity; }
    public void setTotalQuantity(Long totalQuantity) { this.totalQuantity = totalQuantity; }

    /** One subscription item of the entitlement. */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Subscription {
        private OffsetDateTime endDate;
        private Long allocationQuantity;

        public OffsetDateTime getEndDate() { return endDate; }
        public void setEndDate(OffsetDateTime endDate) { this.endDate = endDate; }
        public Long getAllocationQuantity() { return allocationQuantity; }
        public void setAllocationQuantity(Long allocationQuantity) { this.allocationQuantity = allocationQuantity; }
    }
}

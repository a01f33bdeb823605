// Stand-in for the license server model com.broadcom.vcf.licenseserver.model.SignedEntitlement (outside code).
package com.broadcom.vcf.licenseserver.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.UUID;

/** Payload of a host-scoped entitlement JWS: wraps the entitlement JWS string. */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SignedEntitlement {
    private UUID allocationId;
    private String entitlement;
    private String id;
    private UUID entitlementId;
    private String type;

    public UUID getAllocationId() { return allocationId; }
    public void setAllocationId(UUID allocationId) { this.allocationId = allocationId; }
    public String getEntitlement() { return entitlement; }
    public void setEntitlement(String entitlement) { this.entitlement = entitlement; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public UUID getEntitlementId() { return entitlementId; }
    public void setEntitlementId(UUID entitlementId) { this.entitlementId = entitlementId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}

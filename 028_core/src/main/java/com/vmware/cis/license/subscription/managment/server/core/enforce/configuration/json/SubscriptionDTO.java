/*
 * Read-only holder for a subscription's status text, type name and nested EntitlementDTO. No
 * constructor or setter assigns the fields, so each getter returns null unless the fields are
 * filled in from outside these methods.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

public class SubscriptionDTO {
    private String status;
    private String typeName;
    private EntitlementDTO entitlement;

    public String getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public EntitlementDTO getEntitlement() {
        return entitlement;
    }

    @Override
    public String toString() {
        // The nested entitlement is printed through its own toString, and a null entitlement
        // prints as "null".
        return "SubscriptionDTO{" +
                ", status='" + status + '\'' +
                ", typeName='" + typeName + '\'' +
                ", entitlement=" + entitlement +
                '}';
    }
}

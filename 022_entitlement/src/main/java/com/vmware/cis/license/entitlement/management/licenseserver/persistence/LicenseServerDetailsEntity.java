/*
 * Immutable value holding one license_server_details row. The constructor's property names equal
 * the table's column names, which lets the registered constructor mapper pass each column to the
 * matching parameter. Equality and hash code cover all four fields.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence;

import java.beans.ConstructorProperties;
import java.net.URI;
import java.util.Objects;
import java.util.UUID;

public class LicenseServerDetailsEntity {

    private final UUID serverUuid;
    private final String name;
    private final URI endpoint;
    private final String apiKey;

    /**
     * Each name pairs with the parameter at the same position, so this list must keep the
     * parameter order for the mapper to route columns correctly.
     */
    @ConstructorProperties({ "server_uuid", "name", "endpoint", "api_key" })
    public LicenseServerDetailsEntity(UUID serverUuid, String name,
                                      URI endpoint, String apiKey) {
        this.serverUuid = serverUuid;
        this.name = name;
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }

    public UUID getServerUuid() {
        return serverUuid;
    }

    public String getName() {
        return name;
    }

    public URI getEndpoint() {
        return endpoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LicenseServerDetailsEntity)) {
            return false;
        }

        LicenseServerDetailsEntity that = (LicenseServerDetailsEntity) o;
        return Objects.equals(this.serverUuid, that.serverUuid)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.endpoint, that.endpoint)
                && Objects.equals(this.apiKey, that.apiKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverUuid, name, endpoint, apiKey);
    }
}

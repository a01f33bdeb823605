/*
 * Binds UUID parameters as VARCHAR in the canonical hyphenated form, for example
 * 123e4567-e89b-12d3-a456-426614174000, which UuidColumnMapper parses back.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi;

import java.sql.Types;
import java.util.Objects;
import java.util.UUID;

import org.jdbi.v3.core.argument.AbstractArgumentFactory;
import org.jdbi.v3.core.argument.Argument;
import org.jdbi.v3.core.config.ConfigRegistry;

public class UuidArgumentFactory extends AbstractArgumentFactory<UUID> {

    public UuidArgumentFactory() {
        super(Types.VARCHAR);
    }

    @Override
    protected Argument build(UUID value, ConfigRegistry config) {
        // A null reaching build fails here with NullPointerException carrying this message.
        Objects.requireNonNull(value, "UUID value cannot be null");
        return (position, statement, ctx) -> statement.setString(position, value.toString());
    }
}

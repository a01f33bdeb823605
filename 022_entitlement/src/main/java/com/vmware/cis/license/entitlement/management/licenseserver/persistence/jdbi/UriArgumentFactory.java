/*
 * Binds java.net.URI parameters as VARCHAR in their toString form, which UriColumnMapper turns
 * back into a URI with URI.create.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi;

import java.net.URI;
import java.sql.Types;
import java.util.Objects;

import org.jdbi.v3.core.argument.AbstractArgumentFactory;
import org.jdbi.v3.core.argument.Argument;
import org.jdbi.v3.core.config.ConfigRegistry;

public class UriArgumentFactory extends AbstractArgumentFactory<URI> {

    public UriArgumentFactory() {
        super(Types.VARCHAR);
    }

    @Override
    protected Argument build(URI value, ConfigRegistry config) {
        // A null reaching build fails here with NullPointerException carrying this message.
        Objects.requireNonNull(value, "URI value cannot be null");
        return (position, statement, ctx) -> statement.setString(position, value.toString());
    }
}

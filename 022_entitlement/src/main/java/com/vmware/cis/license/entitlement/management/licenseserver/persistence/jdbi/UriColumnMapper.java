/*
 * Reads a TEXT column into a URI and treats SQL NULL as a data error, so this mapper never yields
 * null.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.ColumnMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class UriColumnMapper implements ColumnMapper<URI> {

    @Override
    public URI map(ResultSet result, int columnNumber, StatementContext ctx) throws SQLException {
        final String value = result.getString(columnNumber);

        if (value == null) {
            throw new SQLDataException("Missing value for column number: " + columnNumber);
        }

        // Text that is not a valid URI makes URI.create throw IllegalArgumentException.
        return URI.create(value);
    }
}

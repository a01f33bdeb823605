/*
 * Reads a TEXT column into a UUID through UUID.fromString. SQL NULL becomes a SQLDataException
 * naming the column number, and malformed text makes fromString throw IllegalArgumentException.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.jdbi;

import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.core.mapper.ColumnMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class UuidColumnMapper implements ColumnMapper<UUID> {

    @Override
    public UUID map(ResultSet result, int columnNumber, StatementContext ctx) throws SQLException {
        final String uuidString = result.getString(columnNumber);
        return Optional.ofNullable(uuidString).map(UUID::fromString)
                .orElseThrow(() -> new SQLDataException("Missing value for column number: " + columnNumber));
    }
}

/*
 * Builds a single Jdbi instance for a SQLite database file during construction and hands it out to
 * callers that attach the DAO interfaces. The JDBC URL carries the key returned by
 * EncryptionKeyProvider as its key parameter, so the provider is asked for the key at construction
 * time. The installed SqlObjectPlugin is what lets the annotated DAO interfaces run.
 */
package com.vmware.cis.license.entitlement.management.licenseserver.persistence.connection;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.sqlobject.SqlObjectPlugin;

public class ConnectionProvider {

    private static final String SQLITE_URI_PATTERN = "jdbc:sqlite:%s?key=%s";

    private final Jdbi jdbi;

    public ConnectionProvider(EncryptionKeyProvider encryptionKeyProvider,
                              String dbFilePath) {
        this.jdbi = createJdbi(encryptionKeyProvider, dbFilePath);
    }

    public Jdbi getJdbi() {
        return jdbi;
    }

    private static Jdbi createJdbi(EncryptionKeyProvider encryptionKeyProvider,
                                   String dbFilePath) {

        try {
            // Loading the driver class registers it with JDBC before Jdbi opens connections from
            // the URL; a missing driver is rethrown unchecked.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Failed to load SQLite JDBC driver", e);
        }

        // For a path /data/ls.db the URL becomes jdbc:sqlite:/data/ls.db?key= followed by the key
        // text.
        final String url = String.format(SQLITE_URI_PATTERN,
                dbFilePath,
                encryptionKeyProvider.getEncryptionKey());
        final Jdbi jdbi = Jdbi.create(url);
        jdbi.installPlugin(new SqlObjectPlugin());   // Using SQL objects feature
        return jdbi;
    }
}

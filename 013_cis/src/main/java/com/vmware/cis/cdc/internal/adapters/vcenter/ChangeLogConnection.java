/*
 * Pairs a ChangeLog with an AutoCloseable connection, so one holder can both read from the log and
 * close the connection; both must be non-null when assertions are enabled.
 */
package com.vmware.cis.cdc.internal.adapters.vcenter;

import com.vmware.cdc.ChangeLog;

public final class ChangeLogConnection {
    private final ChangeLog _changeLog;
    private final AutoCloseable _connection;

    public ChangeLogConnection(
            final ChangeLog changeLog,
            final AutoCloseable connection) {
        assert changeLog != null;
        assert connection != null;

        _changeLog = changeLog;
        _connection = connection;
    }

    public ChangeLog getChangeLog() {
        return _changeLog;
    }

    public AutoCloseable getConnection() {
        return _connection;
    }
}

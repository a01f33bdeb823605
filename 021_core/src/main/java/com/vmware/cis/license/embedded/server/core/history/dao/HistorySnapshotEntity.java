package com.vmware.cis.license.embedded.server.core.history.dao;

import java.util.Date;

/**
 * Represents a history snapshot.
 */
public class HistorySnapshotEntity {
    private final Date _timestamp;
    private final byte[] _content;

    /**
     * Creates a snapshot for the given
     * {@code timestamp} and with given {@code content}.
     *
     * @param timestamp the timestamp for the snapshot
     * @param content the content of the snapshot
     */
    public HistorySnapshotEntity(Date timestamp, byte[] content) {
        _timestamp = timestamp;
        // The date and the array are kept as given, not copied. Later changes by the caller show
        // through the getters.
        _content = content;
    }

    /**
     * Returns the timestamp of the snapshot.
     *
     * @return the timestamp of the snapshot
     */
    public Date getTimestamp() {
        return _timestamp;
    }

    /**
     * Returns the content of the snapshot.
     *
     * @return the content of the snapshot
     */
    public byte[] getContent() {
        return _content;
    }
}

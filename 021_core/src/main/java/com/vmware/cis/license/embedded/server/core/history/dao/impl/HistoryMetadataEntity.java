package com.vmware.cis.license.embedded.server.core.history.dao.impl;

/**
 * Represents a stored metadata for the history repository.
 */
public class HistoryMetadataEntity {
    /**
     * Until the setters are called, the fields are null, 0, false and null, so a new entity reads
     * as not valid.
     */
    private String _repoId;
    private long _snapshotsCount;
    private boolean _isStateValid;
    /**
     * HistoryMetadataUtil computes this digest over the repo ID, the snapshot count and the
     * validity flag. Changing any of them without recomputing the digest makes
     * isMetadataDigestValid return false.
     */
    private byte[] _digest;

    /**
     * Default constructor.
     */
    public HistoryMetadataEntity() {
    }

    /**
     * Returns the identifier of the metadata repository.
     *
     * @return the repository ID
     */
    public String getRepoId() {
        return _repoId;
    }

    /**
     * Sets the identifier of the metadata repository.
     *
     * @param repoId the repository ID
     */
    public void setRepoId(String repoId) {
        _repoId = repoId;
    }

    /**
     * Returns the count of the stored snapshots.
     *
     * @return the count of the stored snapshots
     */
    public long getSnapshotsCount() {
        return _snapshotsCount;
    }

    /**
     * Sets the count of the stored snapshots.
     *
     * @param snapshotsCount the count of the stored snapshots
     */
    public void setSnapshotsCount(long snapshotsCount) {
        _snapshotsCount = snapshotsCount;
    }

    /**
     * Returns whether the state of the repository is marked valid.
     *
     * @return whether the state of the repository is marked valid
     */
    public boolean isStateValid() {
        return _isStateValid;
    }

    /**
     * Sets whether the state of the repository is marked valid.
     *
     * @param isStateValid whether the state of the repository is marked valid
     */
    public void setStateValid(boolean isStateValid) {
        _isStateValid = isStateValid;
    }

    /**
     * Returns the digest of the repository.
     *
     * @return the digest of the repository
     */
    public byte[] getDigest() {
        return _digest;
    }

    /**
     * Sets the digest of the repository.
     *
     * @param digest the digest of the repository
     */
    public void setDigest(byte[] digest) {
        // The array is stored by reference, not copied.
        _digest = digest;
    }
}

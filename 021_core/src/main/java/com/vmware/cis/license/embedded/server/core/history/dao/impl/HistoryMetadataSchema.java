package com.vmware.cis.license.embedded.server.core.history.dao.impl;

/**
 * A wrapper class which exposes metadata attributes related to the history
 * repository metadata manipulation.
 */
public class HistoryMetadataSchema {
    /**
     * An attribute of the history repository metadata. It identifies the
     * repository itself.
     */
    public static final String METADATA_REPO_ID_ATTR = "MetadataRepoId";

    /**
     * An attribute of the history repository metadata. It models the count of
     * the stored snapshots.
     */
    public static final String METADATA_SNAPSHOTS_COUNT_ATTR = "MetadataSnapshotCount";

    /**
     * An attribute of the history repository metadata. It holds an information
     * whether the state of the repository is marked valid.
     */
    public static final String METADATA_IS_STATE_VALID_ATTR = "MetadataIsStateValid";

    /**
     * An attribute of the history repository metadata. It models the
     * cryptographic digest of the repository metadata.
     */
    public static final String METADATA_DIGEST_ATTR = "MetadataDigest";

    /**
     * Attribute value of the {@code ObjectClass} attribute of the history
     * metadata entity.
     */
    public static final String HISTORY_METADATA_OBJECT_CLASS_VALUE =
            "HistoryMetadataEntity";

    /**
     * Attribute value of the {@code ObjectId} attribute of the history metadata
     * entity.
     */
    public static final String HISTORY_METADATA_OBJECT_ID_VALUE =
            "HistoryMetadataId";
}

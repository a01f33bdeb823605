package com.vmware.cis.license.embedded.server.core.history.dao.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.embedded.server.common.serialization.impl.DigestUtil;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Provides methods to deal with the data related to {@link
 * HistoryMetadataEntity}.
 */
public class HistoryMetadataUtil {
    /**
     * Converts the given {@code searchResult} entry to an instance of {@link
     * HistoryMetadataEntity}.
     *
     * @param searchResult the search result entry to be converted.
     *
     * @return the metadata represented by the given search result entry
     */
    public static HistoryMetadataEntity buildMetadataFromSearchResult(
            SearchResult searchResult) {
        // Expects all four metadata attributes. parseLong throws NumberFormatException on a
        // non-numeric count. parseBoolean turns anything other than "true", in any case, into
        // false.
        Attributes attributes = searchResult.getAttributes();

        HistoryMetadataEntity metadata = new HistoryMetadataEntity();
        metadata.setRepoId(
                attributes.get(HistoryMetadataSchema.METADATA_REPO_ID_ATTR)
                    .getValue());
        metadata.setSnapshotsCount(Long.parseLong(
                attributes.get(
                        HistoryMetadataSchema.METADATA_SNAPSHOTS_COUNT_ATTR)
                    .getValue()));
        metadata.setStateValid(Boolean.parseBoolean(
                attributes.get(
                        HistoryMetadataSchema.METADATA_IS_STATE_VALID_ATTR)
                    .getValue()));
        // The digest is stored Base64-encoded, matching populateAttributesFromMetadata.
        metadata.setDigest(CodecUtil.decodeBase64(
                attributes.get(HistoryMetadataSchema.METADATA_DIGEST_ATTR)
                    .getValue()));
        return metadata;
    }

    /**
     * Provides metadata following the supply of a new snapshot.
     *
     * @param originalMetadata the original state of the metadata before the
     *                         method has been called
     * @param repoId the identifier of the repository
     * @param existingSnapshotsCount the count of the existing snapshots which
     *                               should match the original snapshots count
     * @param newlyAddedSnapshotsCount the count of the newly added snapshots
     * @return the re-calculated metadata
     */
    public static HistoryMetadataEntity buildMetadataForUpdate(
            HistoryMetadataEntity originalMetadata,
            String repoId,
            long existingSnapshotsCount,
            long newlyAddedSnapshotsCount)
            throws HistoryDaoException {
        // Previous metadata state should match the repository ID and the
        // existing snapshots count
        boolean isStateValid = isMetadataValid(
                originalMetadata,
                repoId,
                existingSnapshotsCount);
        // The new count is the checked existing count plus the added count, e.g. 10 + 1 gives 11.
        // If the old metadata failed the check, isStateValid stays false under a freshly computed
        // digest. Once marked invalid, the repository stays invalid through later updates.
        long newSnapshotsCount = existingSnapshotsCount + newlyAddedSnapshotsCount;
        // Build new metadata object which will be stored to the repository
        return buildMetadata(repoId, newSnapshotsCount, isStateValid);
    }


    /**
     * Constructs a new instance of {@link HistoryMetadataEntity}
     *
     * @param repoId the repository identifier
     * @param snapshotsCount the count of the stored snapshots
     * @param isStateValid whether the state of the repository is marked valid
     *                     or is marked invalid
     *
     * @return a constructed instance of {@link HistoryMetadataEntity} using the
     *         provided parameters as its properties
     */
    public static HistoryMetadataEntity buildMetadata(
            String repoId,
            long snapshotsCount,
            boolean isStateValid) throws HistoryDaoException {
        // Calculate the checksum based on the provided parameters
        HistoryMetadataEntity metadata = new HistoryMetadataEntity();

        metadata.setRepoId(repoId);
        metadata.setSnapshotsCount(snapshotsCount);
        metadata.setStateValid(isStateValid);
        // The digest must be computed last, because it reads the three fields from this entity.
        metadata.setDigest(computeMetadataDigest(metadata));
        return metadata;
    }

    /**
     * Populates the provided instance of the {@link Attributes} object using
     * the properties of the {@code metadata} instance.
     *
     * @param attributes the {@link Attributes} instance to populate
     * @param metadata the metadata instance used as source for {@code
     *                 attributes}
     */
    public static void populateAttributesFromMetadata(
            Attributes attributes,
            HistoryMetadataEntity metadata) {
        // ObjectClass marks the entry as history metadata. ObjectId is not set here.
        attributes.put(
                "ObjectClass",
                HistoryMetadataSchema.HISTORY_METADATA_OBJECT_CLASS_VALUE);

        attributes.put(
                HistoryMetadataSchema.METADATA_REPO_ID_ATTR,
                metadata.getRepoId());
        attributes.put(
                HistoryMetadataSchema.METADATA_SNAPSHOTS_COUNT_ATTR,
                Long.toString(metadata.getSnapshotsCount()));
        attributes.put(
                HistoryMetadataSchema.METADATA_IS_STATE_VALID_ATTR,
                Boolean.toString(metadata.isStateValid()));
        attributes.put(
                HistoryMetadataSchema.METADATA_DIGEST_ATTR,
                CodecUtil.encodeBase64(metadata.getDigest()));
    }

    /**
     * Determines whether the given metadata state matches the state in the
     * repository.
     *
     * @param metadata the state of the metadata which should be verified
     * @param expectedRepoId the identifier of the repository which should match
     *                       the metadata state
     * @param expectedSnapshotsCount the count of the snapshots in the
     *                               repository which should match the metadata
     *                               state
     * @return whether the given metadata state matches the state in the
     *         repository
     */
    public static boolean isMetadataValid(
            HistoryMetadataEntity metadata,
            String expectedRepoId,
            long expectedSnapshotsCount)
            throws HistoryDaoException {
        // The cheap checks run first. The digest is recomputed only when the flag, repo ID and
        // count already match.
        if (metadata == null) {
            return false;
        }

        if (!metadata.isStateValid()) {
            return false;
        }

        // Repo IDs are compared without regard to case. expectedRepoId must not be null. A null
        // stored ID simply fails the match.
        if (!expectedRepoId.equalsIgnoreCase(metadata.getRepoId())) {
            return false;
        }

        if (expectedSnapshotsCount != metadata.getSnapshotsCount()) {
            return false;
        }

        // Checked last. A field edited without recomputing the digest fails here even when the
        // flag, ID and count all match.
        if (!isMetadataDigestValid(metadata)) {
            return false;
        }

        return true;
    }

    /**
     * Determines whether the digest attached to the metadata entity is valid
     * and represents a correct cryptographic digest of the entity.
     *
     * @param metadata the data to verify
     *
     * @return whether the digest attached to the metadata entity is valid
     */
    public static boolean isMetadataDigestValid(
            HistoryMetadataEntity metadata)
            throws HistoryDaoException {
        // Arrays.equals gives false when the stored digest is null.
        byte[] digestToMatch = computeMetadataDigest(metadata);

        return Arrays.equals(
                digestToMatch,
                metadata.getDigest());
    }

    /**
     * Computes the digest of the history repository metadata.
     *
     * @param metadata the metadata for which the digest should be computed
     *
     * @return the digest of the history repository metadata
     */
    public static byte[] computeMetadataDigest(
            HistoryMetadataEntity metadata)
            throws HistoryDaoException {
        // The fields are joined with no separators. For example, repo "r1", count 5 and valid
        // gives "r15true".
        StringBuilder metadataAsString = new StringBuilder();

        metadataAsString.append(metadata.getRepoId());
        metadataAsString.append(Long.toString(metadata.getSnapshotsCount()));
        metadataAsString.append(Boolean.toString(metadata.isStateValid()));
        try {
            // getBytes uses the platform default charset, so a repo ID outside ASCII yields the
            // same digest only under the same charset.
            return DigestUtil.computeDigest(metadataAsString.toString().getBytes());
        } catch (IOException e) {
            // The failure is reported with reason OTHER, not DATA_TAMPERED.
            throw new HistoryDaoException(e);
        }
    }
}

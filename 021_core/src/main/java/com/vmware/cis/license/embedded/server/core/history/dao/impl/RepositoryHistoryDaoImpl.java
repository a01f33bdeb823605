/*
 * Keeps timestamped history snapshots in a generic Repository, guarded by one metadata record that
 * holds a repository id and a snapshot count. storeHistory adds each snapshot as an object named
 * by its millisecond timestamp and then rewrites the metadata. If that rewrite fails, the snapshot
 * is deleted again. Reads fetch a timestamp range, sort it numerically and decode each entry.
 * queryHistory first checks the metadata against the live snapshot count and the provider's id,
 * while the skip variant omits that check and drops unreadable entries.
 */
package com.vmware.cis.license.embedded.server.core.history.dao.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.NameAlreadyExistsRepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDao;
import com.vmware.cis.license.embedded.server.core.history.dao.HistoryDaoException;
import com.vmware.cis.license.embedded.server.core.history.dao.HistorySnapshotEntity;
import com.vmware.cis.license.embedded.server.core.history.dao.RepositoryIdProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepositoryHistoryDaoImpl implements HistoryDao {
   private static final Log _log =
         LogFactory.getLog(RepositoryHistoryDaoImpl.class.getName());
   private final Repository _repository;
   /**
    * Supplies the expected repo id for new metadata and for validation in queryHistory.
    */
   private final RepositoryIdProvider _repositoryIdProvider;

   public RepositoryHistoryDaoImpl(Repository repository,
                                   RepositoryIdProvider repositoryIdProvider) {
      _repository = repository;
      _repositoryIdProvider = repositoryIdProvider;
   }

   @Override
   public void storeHistory(HistorySnapshotEntity snapshot)
      throws HistoryDaoException {
      // May be null when the record is absent or unreadable; it is still passed on as the base for
      // the metadata update.
      HistoryMetadataEntity metadata = readMetadataOrReturnNull();
      // Counted before the add, so this value excludes the snapshot being stored.
      long snapshotsCount = getSnapshotsCount();
      storeHistorySnapshotAndUpdateMetadata(snapshot, metadata, snapshotsCount);
   }


   @Override
   public HistorySnapshotEntity[] queryHistory(Date start, Date end)
      throws HistoryDaoException {
      HistoryMetadataEntity metadata = readMetadataOrReturnNull();
      validateMetadata(metadata);

      List<SearchResult> results = searchAndSortHistorySnapshotEntities(start, end);
      List<HistorySnapshotEntity> snapshots = new ArrayList<HistorySnapshotEntity>();
      for (SearchResult searchResult : results) {
         // A single unreadable entry throws DATA_TAMPERED and aborts the whole query.
         HistorySnapshotEntity timestampSnapshots = getSnapshot(searchResult);
         snapshots.add(timestampSnapshots);
      }
      return snapshots.toArray(new HistorySnapshotEntity[snapshots.size()]);
   }


   @Override
   public HistorySnapshotEntity[] queryHistorySkipInvalidSnapshots(Date start,
                                                                   Date end)
      throws HistoryDaoException {
      // No metadata validation here, so this works even when queryHistory would reject the store
      // as tampered.
      List<SearchResult> results = searchAndSortHistorySnapshotEntities(start, end);

      List<HistorySnapshotEntity> snapshots =
         new ArrayList<HistorySnapshotEntity>();
      for (SearchResult searchResult : results) {
         Name name = searchResult.getName();
         try {
            HistorySnapshotEntity timestampSnapshots =
               getSnapshot(searchResult);
            snapshots.add(timestampSnapshots);
         } catch (HistoryDaoException e) {
            // Only per-entry decode failures are skipped; a failing repository search still
            // throws.
            if (_log.isWarnEnabled()) {
               _log.warn(String.format("Tampered history snapshot: %s.",
                                       name));
            }
         }
      }
      return snapshots.toArray(new HistorySnapshotEntity[snapshots.size()]);
   }


   @Override
   public void clearHistory() throws HistoryDaoException {
      try {
         _repository.clear();
      } catch (RepositoryException e) {
         throw new HistoryDaoException(e);
      }
   }


   // ==========================================================
   // HistoryStore - Initialization methods and wrappers
   // ==========================================================

   public void initHistory() throws HistoryDaoException {
      // Uses the provider's id and the current snapshot count, overwriting any existing metadata
      // record.
      String repoId = _repositoryIdProvider.getRepoId();
      initHistory(repoId);
   }

   public void reInitHistory() throws HistoryDaoException {
      HistoryMetadataEntity metadata = readMetadataOrReturnNull();

      // Re-initialises only from a record that is readable, has a valid state and a valid digest.
      // It keeps the stored repo id but resets the count to the live number of snapshots.
      if (metadata != null && metadata.isStateValid() &&
          HistoryMetadataUtil.isMetadataDigestValid(metadata)) {
         String repoId = metadata.getRepoId();
         initHistory(repoId);
      } else {
         throw new HistoryDaoException(
            HistoryDaoException.ReasonType.DATA_TAMPERED, null);
      }
   }

   private void initHistory(String repoId) throws HistoryDaoException {
      long snapshotsCount = getSnapshotsCount();
      HistoryMetadataEntity metadata =
         HistoryMetadataUtil.buildMetadata(repoId, snapshotsCount, true);
      storeMetadata(metadata);
   }

   // ==========================================================
   // HistoryStore - Storage type specific methods and wrappers
   // ==========================================================

   // Store methods
   private void storeHistorySnapshotAndUpdateMetadata(
      HistorySnapshotEntity snapshot, HistoryMetadataEntity metadata,
      long snapshotsCount) throws HistoryDaoException {
      // The name is the snapshot's millisecond timestamp, so two snapshots taken in the same
      // millisecond map to the same object.
      Name snapshotRepoName = buildRepoName(snapshot);
      Attributes snapshotRepoAttributes = buildRepoAttributes(snapshot);

      try {
         try {
            addSnapshotUpdateMetadataTransactionally(snapshotRepoName,
                                                     snapshotRepoAttributes,
                                                     metadata, snapshotsCount);
         } catch (NameAlreadyExistsRepositoryException e) {
            // Same timestamp already stored: the content is overwritten in place and the metadata
            // is left unchanged, because the snapshot count does not grow.
            modifySnapshot(snapshotRepoName, snapshotRepoAttributes);
         }
      } catch (RepositoryException e) {
         throw new HistoryDaoException(e);
      }
   }

   /**
    * Emulates a transaction by deleting the just-added snapshot when building or storing the
    * metadata throws. It then rethrows as RepositoryException, which the caller wraps in
    * HistoryDaoException.
    */
   private void addSnapshotUpdateMetadataTransactionally(
      Name snapshotRepoName, Attributes snapshotRepoAttributes,
      HistoryMetadataEntity originalMetadata, long snapshotsCount)
      throws RepositoryException {

      // add snapshot to repository
      _repository.add(snapshotRepoName, snapshotRepoAttributes);

      // Reached only after a successful add; a duplicate name throws from the add before any
      // metadata work.
      String repoId = _repositoryIdProvider.getRepoId();
      // update metadata

      try {
         // The pre-add count and 1L are passed so the update can account for the snapshot just
         // added.
         HistoryMetadataEntity metadataForUpdate =
            HistoryMetadataUtil.buildMetadataForUpdate(originalMetadata,
                                                       repoId, snapshotsCount,
                                                       1L);

         storeMetadata(metadataForUpdate);
      }
      // rollback
      catch (Exception e) {
         // The catch covers any Exception, including the HistoryDaoException from storeMetadata.
         // Removing the snapshot keeps the repository count in step with the unchanged metadata.
         _repository.delete(new Name[] { snapshotRepoName }, true);
         throw new RepositoryException("Failed to add history snapshot", e);
      }
   }

   private void modifySnapshot(Name snapshotRepoName,
                               Attributes snapshotRepoAttributes)
      throws RepositoryException {
      _repository.modify(snapshotRepoName, snapshotRepoAttributes);
   }

   // Metadata methods
   private HistoryMetadataEntity readMetadataOrReturnNull()
      throws HistoryDaoException {
      // Metadata lives at a single fixed name, so the first search result is the record.
      Name matchingName = buildMetadataRepoName();

      List<SearchResult> searchResults;
      try {
         searchResults =
                 new ArrayList<>(_repository.search(new Name[]{matchingName}, null, null, SearchParameters.EMPTY));
      } catch (RepositoryException e) {
         throw new HistoryDaoException(e);
      }

		HistoryMetadataEntity metadata = null;
		if (!Util.isNullOrEmpty(searchResults)) {
			assert searchResults.get(0) != null;
			// Any failure to parse the record is treated like a missing record, so callers get
			// null instead of an exception.
			try {
				metadata = HistoryMetadataUtil
						.buildMetadataFromSearchResult(searchResults.get(0));
			} catch (Exception e) {
				metadata = null;
			}
		}
		return metadata;
	}

	private void validateMetadata(HistoryMetadataEntity metadata)
			throws HistoryDaoException {
		// Null here covers both a missing record and one that could not be parsed.
		if (metadata == null || !metadata.isStateValid()) {
			throw new HistoryDaoException(
					HistoryDaoException.ReasonType.DATA_TAMPERED, null);
		}

		// Compares against live values. Snapshots added or removed outside storeHistory, or a
		// different id from the provider, make the check fail as tampered.
		long expectedSnapshotsCount = getSnapshotsCount();
		String expectedRepoId = _repositoryIdProvider.getRepoId();
		if (!HistoryMetadataUtil.isMetadataValid(metadata, expectedRepoId,
				expectedSnapshotsCount)) {
			throw new HistoryDaoException(
					HistoryDaoException.ReasonType.DATA_TAMPERED, null);
		}
	}

	private void storeMetadata(HistoryMetadataEntity metadata)
			throws HistoryDaoException {
		Name name = buildMetadataRepoName();
		Attributes attributes = buildMetadataRepoAttributes(metadata);

		try {
			// Creates the single metadata record on first use and overwrites it afterwards.
			_repository.addOrModify(name, attributes);
		} catch (RepositoryException e) {
			throw new HistoryDaoException(e);
		}
	}

	// Query methods
	private List<SearchResult> searchAndSortHistorySnapshotEntities(Date start,
			Date end) throws HistoryDaoException {
		// Range bounds follow the snapshot naming scheme; for example, a start of 1000 ms becomes
		// the object id "1000".
		Name firstEntry = buildRepoName(String.valueOf(start.getTime()));
		Name lastEntry = buildRepoName(String.valueOf(end.getTime()));
		Attributes matchingAttributes = _repository.buildAttributes();
		// Same literal as HISTORY_SNAPSHOT_OBJECT_CLASS_VALUE, so the metadata record is excluded
		// from the range.
		matchingAttributes.put("ObjectClass", "HistorySnapshotEntity");

		Collection<SearchResult> results;
		try {
			// The comparator orders ids numerically, so results come back in ascending time order.
			results = _repository.searchByRange(firstEntry, lastEntry,
					matchingAttributes, null,
					new TimestampBasedNameComparator());
		} catch (RepositoryException e) {
			throw new HistoryDaoException(e);
		}

		return new ArrayList<SearchResult>(results);
	}

	// ==============================================
	// HistoryStore - Repository schema related methods
	// ==============================================

	private Name buildRepoName(HistorySnapshotEntity snapshot) {
		return buildRepoName(Long.toString(snapshot.getTimestamp().getTime()));
	}

	private Name buildRepoName(String timestamp) {
		return _repository.buildName(
				RepositoryHistorySchema.HISTORY_SNAPSHOT_OBJECT_CLASS_VALUE,
				timestamp);
	}

	private Attributes buildRepoAttributes(HistorySnapshotEntity snapshot) {
		Attributes attributes = _repository.buildAttributes();

		attributes.put("ObjectClass",
				RepositoryHistorySchema.HISTORY_SNAPSHOT_OBJECT_CLASS_VALUE);

		attributes.put(
				RepositoryHistorySchema.SNAPSHOT_TIMESTAMP_ATTR,
				Long.toString(snapshot.getTimestamp().getTime()));

		// Content is Base64-encoded to fit a string attribute; getByteDataFromString reverses this
		// on read.
		attributes.put(
				RepositoryHistorySchema.SNAPSHOT_CONTENT_ATTR,
				getByteDataAsString(snapshot.getContent()));

		return attributes;
	}

	private Name buildMetadataRepoName() {
		// Constant class and id, so there is never more than one metadata object.
		return _repository.buildName(
				"HistoryMetadataEntity",
				"HistoryMetadataId");
	}

   private Attributes buildMetadataRepoAttributes(HistoryMetadataEntity metadata) {
      Attributes attributes = _repository.buildAttributes();

      HistoryMetadataUtil.populateAttributesFromMetadata(attributes, metadata);

      return attributes;
   }

   // ==========================================
   // HistoryStore - Data conversion methods
   // ==========================================

   private long getSnapshotsCount() throws HistoryDaoException {
      try {
         // Counts only objects of the snapshot class; the metadata record has a different class
         // and is not included.
         return _repository.getSearchResultsCount("HistorySnapshotEntity");
      } catch (RepositoryException e) {
         throw new HistoryDaoException(e);
      }
   }

   private HistorySnapshotEntity getSnapshot(SearchResult searchResult)
      throws HistoryDaoException {
      Date timestamp = null;
      byte[] byteContent = null;

      // Any exception while reading either attribute or decoding the Base64 content becomes
      // DATA_TAMPERED. The original cause is not attached.
      try {
         Attributes attributes = searchResult.getAttributes();
         String timestampAsString =
            attributes.get(RepositoryHistorySchema.SNAPSHOT_TIMESTAMP_ATTR).getValue();
         String content =
            attributes.get(RepositoryHistorySchema.SNAPSHOT_CONTENT_ATTR).getValue();
         // A non-numeric timestamp yields null rather than an exception, so it does not count as
         // tampered here.
         timestamp = getDateFromString(timestampAsString);

         byteContent = getByteDataFromString(content);
      } catch (Exception e) {
         // We consider that the content of the history is tampered
         // if the data from repository does not satisfy the expectations
         // model of the timestamp snapshot
         throw new HistoryDaoException(
            HistoryDaoException.ReasonType.DATA_TAMPERED, null);

      }

      HistorySnapshotEntity timestampSnapshot =
         new HistorySnapshotEntity(timestamp, byteContent);
      return timestampSnapshot;
   }

   private String getByteDataAsString(byte[] managementData) {
      return CodecUtil.encodeBase64(managementData);
   }

   private byte[] getByteDataFromString(String managementDataAsString) {
      byte[] dataInBytes = CodecUtil.decodeBase64(managementDataAsString);
      return dataInBytes;
   }

   /**
    * Parses epoch milliseconds: "1000" gives a Date 1000 ms after the epoch, while text such as
    * "abc" gives null.
    */
   private Date getDateFromString(String dateAsString) {
      try {
         Long dateTime = Long.parseLong(dateAsString);
         return new Date(dateTime);
      } catch (NumberFormatException e) {
         // ignored
      }
      return null;
   }

   /**
    * Orders names by their object id read as a long. "999" sorts before "1000", which plain string
    * order would reverse. An id that is not numeric makes parseLong throw.
    */
   private static class TimestampBasedNameComparator
      implements Comparator<Name> {

      @Override
      public int compare(Name name1, Name name2) {
         long time1 = Long.parseLong(name1.getObjId());
         long time2 = Long.parseLong(name2.getObjId());

         if (time1 < time2) {
            return -1;
         } else if (time1 == time2) {
            return 0;
         } else {
            return 1;
         }
      }
   }
}

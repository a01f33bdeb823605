/*
 * Defines the object class value and the two attribute keys under which each snapshot's timestamp
 * and Base64 content are stored.
 */
package com.vmware.cis.license.embedded.server.core.history.dao.impl;

public class RepositoryHistorySchema {

   public static final String SNAPSHOT_TIMESTAMP_ATTR =
      "HistorySnapshotTimestamp";
   public static final String SNAPSHOT_CONTENT_ATTR =
      "HistorySnapshotContent";

   public static final String HISTORY_SNAPSHOT_OBJECT_CLASS_VALUE =
      "HistorySnapshotEntity";
}

package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareEntitlementAccountFoldersEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncContextEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncInfoEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utility class for encoding/decoding MyVMwareSyncInfoEntity and its related entities
 * to/from a string form, so that it can be stored in a repository.
 */
public class MyVMwareSyncInfoRepositoryDaoUtil {
   // ID of the SyncInfo object.
   public static final String MYVMWARE_SYNC_INFO_ID = "MyVMwareSyncInfoId";

   // Sync Info entity property indexes
   private static final int LICENSES_ADDED_TOTAL_IDX = 0;
   private static final int LICENSES_UPDATED_TOTAL_IDX = 1;
   private static final int LICENSES_REMOVED_TOTAL_IDX = 2;
   private static final int INVENTORY_SYNC_TIMESTAMP_IDX = 3;
   private static final int SYNC_CONTEXT_ENTITY_IDX = 4;

   // Sync Context entity property indexes
   private static final int USERNAME_IDX = 0;
   private static final int ACCOUNTS_FOLDERS_ENTITIES_IDX = 1;
   private static final int SYNC_FROM_DATE_IDX = 2;
   private static final int SYNC_TO_DATE_IDX = 3;

   // Account Folders entity property indexes
   private static final int ACCOUNT_NUMBER_IDX = 0;
   private static final int ACCOUNT_NAME_IDX = 1;
   private static final int FOLDER_IDS_IDX = 2;

   /**
    * Each count must equal the number of index constants in its group. The decoders check these
    * counts, but only through assert, so the check runs only when assertions are enabled.
    */
   private static final int SYNC_INFO_PROPERTIES_COUNT = 5;
   private static final int SYNC_CONTEXT_PROPERTIES_COUNT = 4;
   private static final int ACCOUNT_FOLDERS_PROPERTIES_COUNT = 3;

   /**
    * Converts MyVMwareSyncInfoEntity to the string form.
    *
    * @param myVMwareSyncInfoEntity MyVMware Sync latest information.
    * @return String form of {@link MyVMwareSyncInfoEntity}.
    */
   public static String encodeMyVMwareSyncInfoEntity(MyVMwareSyncInfoEntity myVMwareSyncInfoEntity) {
      // ArrayList.add(index, value) throws IndexOutOfBoundsException if index is greater than the
      // current size. The adds must therefore run in ascending index order, and each index must
      // match the position its decoder reads.
      List<String> myVMwareSyncInfoEntityProps = new ArrayList<>();
      myVMwareSyncInfoEntityProps.add(LICENSES_ADDED_TOTAL_IDX,
                                      String.valueOf(myVMwareSyncInfoEntity.getLicensesAddedTotal()));
      myVMwareSyncInfoEntityProps.add(LICENSES_UPDATED_TOTAL_IDX,
                         String.valueOf(myVMwareSyncInfoEntity.getLicensesUpdatedTotal()));
      myVMwareSyncInfoEntityProps.add(LICENSES_REMOVED_TOTAL_IDX,
                         String.valueOf(myVMwareSyncInfoEntity.getLicensesRemovedTotal()));
      myVMwareSyncInfoEntityProps.add(INVENTORY_SYNC_TIMESTAMP_IDX,
                         RepositoryDaoUtil.convertDateToTimestamp(myVMwareSyncInfoEntity.getInventorySyncTimestamp()));
      // A null sync context is encoded as a null element. decodeMyVMwareSyncContextEntity turns a
      // null or empty element back into a null context.
      myVMwareSyncInfoEntityProps.add(SYNC_CONTEXT_ENTITY_IDX,
                         encodeMyVMwareSyncContextEntity(myVMwareSyncInfoEntity.getMyVMwareSyncContextEntity()));
      // The top level is not Base64-wrapped, unlike the nested context, so the decoder calls
      // decodeStringArray on it directly.
      return RepositoryDaoUtil.encodeStringArray(
         myVMwareSyncInfoEntityProps.toArray(new String[myVMwareSyncInfoEntityProps.size()]));
   }

   /**
    * Converts MyVMwareSyncInfoEntity string form to the actual instance.
    *
    * @param encodedMyVMwareSyncInfoEntity
    *           Encoded sync info information.
    * @return Instance of {@link MyVMwareSyncInfoEntity}.
    */
   public static MyVMwareSyncInfoEntity decodeMyVMwareSyncInfoEntity(String encodedMyVMwareSyncInfoEntity) {
      String[] myVMwareSyncInfoEntityProps = RepositoryDaoUtil.decodeStringArray(encodedMyVMwareSyncInfoEntity);
      // Without assertions enabled, a short array fails later with ArrayIndexOutOfBoundsException.
      // Extra trailing elements are ignored.
      assert myVMwareSyncInfoEntityProps.length == SYNC_INFO_PROPERTIES_COUNT;

      // Integer.parseInt throws NumberFormatException on a non-numeric or out-of-range total.
      int licensesAddedTotal = Integer.parseInt(
         myVMwareSyncInfoEntityProps[LICENSES_ADDED_TOTAL_IDX]);
      int licensesUpdatedTotal = Integer.parseInt(
         myVMwareSyncInfoEntityProps[LICENSES_UPDATED_TOTAL_IDX]);
      int licensesRemovedTotal = Integer.parseInt(
         myVMwareSyncInfoEntityProps[LICENSES_REMOVED_TOTAL_IDX]);
      Date inventorySyncTimestamp = RepositoryDaoUtil.convertTimestampToDate(
         myVMwareSyncInfoEntityProps[INVENTORY_SYNC_TIMESTAMP_IDX]);
      MyVMwareSyncContextEntity myVMwareSyncContextEntity = decodeMyVMwareSyncContextEntity(
         myVMwareSyncInfoEntityProps[SYNC_CONTEXT_ENTITY_IDX]);
      return new MyVMwareSyncInfoEntity(licensesAddedTotal, licensesUpdatedTotal,
                                        licensesRemovedTotal, inventorySyncTimestamp,
                                        myVMwareSyncContextEntity);
   }

   /**
    * Encodes given MyVMwareSyncContextEntity domain entity object to string form.
    *
    * As array it can be viewed as:
    * [
    *    Base64EncodedString,             -> Encoded username string
    *    EncodedEntitlementAccountFoldersEntities,  -> Encoded accounts and folders
    *    SyncFromDate,                     -> Date time stamp for sync from date
    *    SyncToDate                       -> Date time stamp for sync to date
    * ]
    *
    * @param myVMwareSyncContextEntity Entity representing my VMware account and folders
    *                                  that should be synced.
    * @return String form of {@link MyVMwareSyncContextEntity}.
    */
   private static String encodeMyVMwareSyncContextEntity(
      MyVMwareSyncContextEntity myVMwareSyncContextEntity) {
      // Keeps a missing context as null rather than an encoded empty list.
      if (myVMwareSyncContextEntity == null) {
         return null;
      }

      List<String> myVMwareSyncContextEntityProps = new ArrayList<>();
      myVMwareSyncContextEntityProps.add(USERNAME_IDX,
                                         RepositoryDaoUtil.encodeStringAsBase64EncodedString(myVMwareSyncContextEntity.getUsername()));
      myVMwareSyncContextEntityProps.add(ACCOUNTS_FOLDERS_ENTITIES_IDX,
                                         encodeEntitlementAccountFoldersEntities(
                                            myVMwareSyncContextEntity.getEntitlementAccountFoldersEntities()));
      myVMwareSyncContextEntityProps.add(SYNC_FROM_DATE_IDX,
                                         RepositoryDaoUtil.convertDateToTimestamp(myVMwareSyncContextEntity.getSyncFromDate()));
      myVMwareSyncContextEntityProps.add(SYNC_TO_DATE_IDX,
                                         RepositoryDaoUtil.convertDateToTimestamp(myVMwareSyncContextEntity.getSyncToDate()));
      // The property list is Base64-wrapped. The decoder must unwrap in the reverse order:
      // decodeBase64EncodedString first, then decodeStringArray.
      return RepositoryDaoUtil.encodeStringListAsBase64EncodedString(myVMwareSyncContextEntityProps);
   }

   /**
    * Decodes the MyVMwareSyncContextEntity string form to the actual object.
    *
    * @param encodedMyVMwareSyncContextEntity Encoded MyVMwareSyncContextEntity string.
    * @return Instance of {@link MyVMwareSyncContextEntity}.
    */
   private static MyVMwareSyncContextEntity decodeMyVMwareSyncContextEntity(
      String encodedMyVMwareSyncContextEntity) {
      // Null or empty input means no context was stored, so the result is null rather than an
      // error.
      if (Util.isNullOrEmpty(encodedMyVMwareSyncContextEntity)) {
         return null;
      }
      String[] myVMwareSyncContextEntityProps = RepositoryDaoUtil.decodeStringArray(
         RepositoryDaoUtil.decodeBase64EncodedString(encodedMyVMwareSyncContextEntity));
      assert myVMwareSyncContextEntityProps.length == SYNC_CONTEXT_PROPERTIES_COUNT;

      // The username was Base64-encoded on its own before the list was wrapped. It therefore needs
      // a second decode after the outer one.
      String username = RepositoryDaoUtil.decodeBase64EncodedString(
         myVMwareSyncContextEntityProps[USERNAME_IDX]);
      MyVMwareEntitlementAccountFoldersEntity[] myVMwareEntitlementAccountFoldersEntities =
         decodeEntitlementAccountFoldersEntities(
            myVMwareSyncContextEntityProps[ACCOUNTS_FOLDERS_ENTITIES_IDX]);
      Date syncFromDate = RepositoryDaoUtil.convertTimestampToDate(
         myVMwareSyncContextEntityProps[SYNC_FROM_DATE_IDX]);
      Date syncToDate = RepositoryDaoUtil.convertTimestampToDate(
         myVMwareSyncContextEntityProps[SYNC_TO_DATE_IDX]);
      return new MyVMwareSyncContextEntity(username, myVMwareEntitlementAccountFoldersEntities,
                                           syncFromDate, syncToDate);
   }

   /**
    * Encodes given array of MyVMwareEntitlementAccountFoldersEntities domain entity objects to string form.
    * That string form is actually encoded collection of
    * MyVMwareEntitlementAccountFoldersEntities objects.
    *
    * As list it can be viewed as:
    * [
    *    entitlementAccountFoldersString_0,       -> first accounts and folders entity
    *    entitlementAccountFoldersString_1,       -> second accounts and folders entity
    *    ...
    *    entitlementAccountFoldersString_N
    * ]
    *
    * @param myVMwareEntitlementAccountFoldersEntities Array of
    *                        MyVMwareEntitlementAccountFoldersEntity objects
    * @return String form of given collection.
    */
   private static String encodeEntitlementAccountFoldersEntities(
      MyVMwareEntitlementAccountFoldersEntity[] myVMwareEntitlementAccountFoldersEntities) {
      List<String> entitlementAccountFoldersEntitiesProps = new ArrayList<>();
      // A null or empty array is written as an encoded empty list, so both cases read back the
      // same way.
      if (!Util.isNullOrEmpty(myVMwareEntitlementAccountFoldersEntities)) {
         for (MyVMwareEntitlementAccountFoldersEntity entitlementAccountFoldersEntity:
            myVMwareEntitlementAccountFoldersEntities) {
            // Elements must be non-null, because encodeEntitlementAccountFoldersEntity calls
            // getEaNumber on each one directly.
            entitlementAccountFoldersEntitiesProps.add(
               encodeEntitlementAccountFoldersEntity(entitlementAccountFoldersEntity));
         }
      }
      return RepositoryDaoUtil.encodeStringListAsBase64EncodedString(entitlementAccountFoldersEntitiesProps);
   }

   /**
    * Encodes given MyVMwareEntitlementAccountFoldersEntity domain entity object to string form.
    *
    * As list it can be viewed as:
    * [
    *    EaNumber,                      -> MyVMware account number
    *    Base64EncodedString,           -> Encoded MyVMware account name
    *    Base64EncodedStringArray       -> Array of encoded folder IDs
    * ]
    *
    * @param myVMwareEntitlementAccountFoldersEntity Entity representing my VMware entitlement account
    *                        and folders that should be synced.
    * @return String form of {@link MyVMwareEntitlementAccountFoldersEntity}.
    */
   private static String encodeEntitlementAccountFoldersEntity(
      MyVMwareEntitlementAccountFoldersEntity myVMwareEntitlementAccountFoldersEntity) {
      // The same ascending-index rule as the sync info list applies here.
      List<String> entitlementAccountFoldersEntityProps = new ArrayList<>();
      // The account number is stored as is, while the name and folder IDs are Base64-encoded. The
      // decoder reads the number straight from the array and decodes only the other two.
      entitlementAccountFoldersEntityProps.add(ACCOUNT_NUMBER_IDX,
                                               myVMwareEntitlementAccountFoldersEntity.getEaNumber());
      entitlementAccountFoldersEntityProps.add(ACCOUNT_NAME_IDX,
                                               RepositoryDaoUtil.encodeStringAsBase64EncodedString(
                                                  myVMwareEntitlementAccountFoldersEntity.getEaName()));
      // Folder IDs are encoded with encodeStringArrayAsBase64EncodedString. They are read back
      // with decodeBase64EncodedString followed by decodeStringArray, so these helpers must stay
      // inverse to each other.
      entitlementAccountFoldersEntityProps.add(FOLDER_IDS_IDX,
                                               RepositoryDaoUtil.encodeStringArrayAsBase64EncodedString(
                                                  myVMwareEntitlementAccountFoldersEntity.getFolderIds()));
      return RepositoryDaoUtil.encodeStringListAsBase64EncodedString(entitlementAccountFoldersEntityProps);
   }

   /**
    * Decodes string form of MyVMwareEntitlementAccountFoldersEntities collection
    * to array of MyVMwareEntitlementAccountFoldersEntity objects.
    *
    * @param encodedEntitlementAccountFoldersEntities String form of the collection.
    * @return Array of {@link MyVMwareEntitlementAccountFoldersEntity} objects.
    */
   private static MyVMwareEntitlementAccountFoldersEntity[] decodeEntitlementAccountFoldersEntities(
      String encodedEntitlementAccountFoldersEntities) {
      // Never returns null. Null or empty input yields an empty array, so callers can iterate
      // without a null check.
      if (Util.isNullOrEmpty(encodedEntitlementAccountFoldersEntities)) {
         return new MyVMwareEntitlementAccountFoldersEntity[0];
      } else {
         List<MyVMwareEntitlementAccountFoldersEntity> entitlementAccountFoldersEntities = new ArrayList<>();
         String[] entitlementAccountFoldersEntitiesAsStringArray =
            RepositoryDaoUtil.decodeStringArray(RepositoryDaoUtil.decodeBase64EncodedString(encodedEntitlementAccountFoldersEntities));
         for (String encodedEntitlementAccountFoldersEntity:
            entitlementAccountFoldersEntitiesAsStringArray) {
            // An empty element decodes to null, so the returned array can contain null entries.
            entitlementAccountFoldersEntities.add(
               decodeEntitlementAccountFoldersEntity(encodedEntitlementAccountFoldersEntity));
         }
         return entitlementAccountFoldersEntities.toArray(
            new MyVMwareEntitlementAccountFoldersEntity[entitlementAccountFoldersEntities.size()]);
      }
   }

   /**
    * Decodes string form of MyVMwareEntitlementAccountFoldersEntity object
    * to the actual object.
    *
    * @param encodedEntitlementAccountFoldersEntity Encoded MyVMwareEntitlementAccountFoldersEntity string.
    * @return Instance of {@link MyVMwareEntitlementAccountFoldersEntity}.
    */
   private static MyVMwareEntitlementAccountFoldersEntity decodeEntitlementAccountFoldersEntity(
      String encodedEntitlementAccountFoldersEntity) {
      // A null or empty element is returned as null, not as an entity with empty fields.
      if (Util.isNullOrEmpty(encodedEntitlementAccountFoldersEntity)) {
         return null;
      }

      String[] entitlementAccountFoldersEntityProps = RepositoryDaoUtil.decodeStringArray(
         RepositoryDaoUtil.decodeBase64EncodedString(encodedEntitlementAccountFoldersEntity));
      // The same assertion caveat applies: without assertions, a short array fails only when it is
      // indexed.
      assert entitlementAccountFoldersEntityProps.length == ACCOUNT_FOLDERS_PROPERTIES_COUNT;

      String eaNumber = entitlementAccountFoldersEntityProps[ACCOUNT_NUMBER_IDX];
      String eaName = RepositoryDaoUtil.decodeBase64EncodedString(entitlementAccountFoldersEntityProps[ACCOUNT_NAME_IDX]);

      // Mirrors encodeStringArrayAsBase64EncodedString. The Base64 layer comes off first, then the
      // array is split.
      String[] folderIds = RepositoryDaoUtil.decodeStringArray(RepositoryDaoUtil.decodeBase64EncodedString(
         entitlementAccountFoldersEntityProps[FOLDER_IDS_IDX]));
      return new MyVMwareEntitlementAccountFoldersEntity(eaNumber, eaName, folderIds);
   }
}

/*
 * Converts MyVMware sync records between the binding objects returned by the management interface
 * and the entity objects used for storage. buildMyVMwareSyncInfoFromMyVMwareSyncInfoEntity reads a
 * stored sync info, with its optional sync context, into a binding MyVMwareSyncInfo.
 * buildMyVMwareSyncContextEntityFromMyVMwareSyncContext goes the other way for the context alone.
 * Dates are java.util.Date on the entity side and UTC Calendar values on the binding side, and two
 * private helpers copy each entitlement account folder field by field. All methods are static and
 * keep no state, so calls need no order.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareEntitlementAccountFoldersEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncContextEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncInfoEntity;
import com.vmware.vim.binding.cis.license.management.MyVMwareEntitlementAccountFolders;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareEntitlementAccountFoldersImpl;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncContextImpl;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncInfoImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyVMwareSyncBuilderUtil {

   /**
    * A missing context entity leaves the context null in the result rather than building an empty
    * one, while the three totals and the inventory timestamp are read from the entity in every
    * case.
    */
   public static MyVMwareSyncInfo buildMyVMwareSyncInfoFromMyVMwareSyncInfoEntity(
         MyVMwareSyncInfoEntity myVMwareSyncInfoEntity) {
      MyVMwareSyncContext myVMwareSyncContext = null;
      if (myVMwareSyncInfoEntity.getMyVMwareSyncContextEntity() != null) {
         MyVMwareSyncContextEntity myVMwareSyncContextEntity = myVMwareSyncInfoEntity
               .getMyVMwareSyncContextEntity();
         // Each sync bound stays null when the entity has none, so an open-ended range survives
         // the conversion; a stored date becomes a Calendar in UTC.
         Calendar syncFromDateCalendar = null;
         if (myVMwareSyncContextEntity.getSyncFromDate() != null) {
            syncFromDateCalendar = DateUtil.createUTCCalendar(myVMwareSyncContextEntity
                  .getSyncFromDate());
         }
         Calendar syncToDateCalendar = null;
         if (myVMwareSyncContextEntity.getSyncToDate() != null) {
            syncToDateCalendar = DateUtil.createUTCCalendar(myVMwareSyncContextEntity.getSyncToDate());
         }
         // Folders come back as an empty array, not null, when the entity has none.
         MyVMwareEntitlementAccountFolders[] entitlementAccountsFolders = buildEntitlementAccountsFoldersFromEntitlementAccountsFoldersEntities(
               myVMwareSyncContextEntity.getEntitlementAccountFoldersEntities());
         myVMwareSyncContext = new MyVMwareSyncContextImpl(myVMwareSyncContextEntity.getUsername(),
               entitlementAccountsFolders, syncFromDateCalendar, syncToDateCalendar);
      }

      // The inventory timestamp is converted with no null branch, unlike the two sync bounds
      // above.
      Calendar inventorySyncTimestamp = DateUtil.createUTCCalendar(myVMwareSyncInfoEntity
            .getInventorySyncTimestamp());
      MyVMwareSyncInfo myVMwareSyncInfo = new MyVMwareSyncInfoImpl(myVMwareSyncInfoEntity
            .getLicensesAddedTotal(), myVMwareSyncInfoEntity.getLicensesUpdatedTotal(),
            myVMwareSyncInfoEntity.getLicensesRemovedTotal(), inventorySyncTimestamp, myVMwareSyncContext);
      return myVMwareSyncInfo;
   }

   /**
    * Reverses the context part of the method above: each Calendar bound is reduced to its Date via
    * getTime(), which keeps the instant but not the time zone, and a null bound stays null.
    */
   public static MyVMwareSyncContextEntity buildMyVMwareSyncContextEntityFromMyVMwareSyncContext(
         MyVMwareSyncContext myVMwareSyncContext) {
      Date syncFromDate = null;
      if (myVMwareSyncContext.getSyncFromDate() != null) {
         syncFromDate = myVMwareSyncContext.getSyncFromDate().getTime();
      }
      Date syncToDate = null;
      if (myVMwareSyncContext.getSyncToDate() != null) {
         syncToDate = myVMwareSyncContext.getSyncToDate().getTime();
      }
      // A null or empty folder array on the binding becomes an empty entity array.
      MyVMwareEntitlementAccountFoldersEntity[] entitlementAccountFoldersEntities = buildEntitlementAccountsFoldersEntitiesFromEntitlementAccountsFolders(
            myVMwareSyncContext.getEntitlementAccountFolders());
      MyVMwareSyncContextEntity myVMwareSyncContextEntity = new MyVMwareSyncContextEntity(
            myVMwareSyncContext.getUsername(), entitlementAccountFoldersEntities, syncFromDate, syncToDate);
      return myVMwareSyncContextEntity;
   }

   /**
    * Create Entitlement Account Folders from Entitlement Account Folders Entities
    * 
    * @param entitlementAccountFoldersEntities
    * @return
    */
   private static MyVMwareEntitlementAccountFolders[] buildEntitlementAccountsFoldersFromEntitlementAccountsFoldersEntities(
         MyVMwareEntitlementAccountFoldersEntity[] entitlementAccountFoldersEntities) {
      // Null and empty inputs both give a fresh zero-length array, so this helper never returns
      // null.
      if (Util.isNullOrEmpty(entitlementAccountFoldersEntities)) {
         return new MyVMwareEntitlementAccountFolders[0];
      }

      // Each entity becomes one binding object in the same order, carrying the entitlement account
      // number, name and folder ids across; for example two entities give a two-element array.
      List<MyVMwareEntitlementAccountFolders> entitlementAccountsFolders = new ArrayList<MyVMwareEntitlementAccountFolders>();
      for (MyVMwareEntitlementAccountFoldersEntity entitlementAccountFoldersEntity : entitlementAccountFoldersEntities) {
         entitlementAccountsFolders.add(new MyVMwareEntitlementAccountFoldersImpl(
               entitlementAccountFoldersEntity.getEaNumber(), entitlementAccountFoldersEntity.getEaName(),
               entitlementAccountFoldersEntity.getFolderIds()));
      }
      return entitlementAccountsFolders.toArray(new MyVMwareEntitlementAccountFolders[entitlementAccountsFolders
            .size()]);
   }

   /**
    * Create Entitlement Account Folders Entities from Entitlement Account Folders
    * 
    * @param entitlementAccountsFolders
    * @return
    */
   private static MyVMwareEntitlementAccountFoldersEntity[] buildEntitlementAccountsFoldersEntitiesFromEntitlementAccountsFolders(
         MyVMwareEntitlementAccountFolders[] entitlementAccountsFolders) {
      // Same null-or-empty rule as the reverse helper, so a context with no folders is stored with
      // an empty array.
      if (Util.isNullOrEmpty(entitlementAccountsFolders)) {
         return new MyVMwareEntitlementAccountFoldersEntity[0];
      }

      List<MyVMwareEntitlementAccountFoldersEntity> entitlementAccountsFoldersEntities = new ArrayList<MyVMwareEntitlementAccountFoldersEntity>();
      for (MyVMwareEntitlementAccountFolders entitlementAccountFolders : entitlementAccountsFolders) {
         // One entity per binding element, order kept, with the folder ids array handed to the
         // entity constructor as received.
         entitlementAccountsFoldersEntities.add(new MyVMwareEntitlementAccountFoldersEntity(
               entitlementAccountFolders.getEaNumber(), entitlementAccountFolders.getEaName(),
               entitlementAccountFolders.getFolderIds()));
      }
      return entitlementAccountsFoldersEntities
            .toArray(new MyVMwareEntitlementAccountFoldersEntity[entitlementAccountsFoldersEntities.size()]);
   }

}

/*
 * Exposes site and group operations as a VMODL managed object with the fixed id "SiteManager",
 * tagging each call "v1" for the template's logs. Each operation wraps the caller's Future in a
 * callback and passes it to SiteManagerImplTemplate, which works against the site store. The
 * callback then completes the Future, either by setting a value or by setting a
 * ComponentManagerFault built through Utils. Invalid ids map to INVALID_GROUP_OR_SITE_ID,
 * duplicates to ID_NOT_UNIQUE and missing objects to OBJECT_NOT_FOUND. Any other exception maps to
 * UNKNOWN and is discarded after the template has logged it.
 */
package com.vmware.cis.services.cm.service.sitemanager;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.cis.cm.site.SiteManager;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteManagerImpl extends ManagedObjectBase implements SiteManager {

   /**
    * This public constant is passed to ManagedObjectBase together with the guid to identify the
    * managed object.
    */
   public static final String MOID = "SiteManager";

   private static final String API_TAG = "v1";

   private static final Log _log = LogFactory.getLog(SiteManagerImpl.class);

   private final SiteManagerImplTemplate _template;

   public SiteManagerImpl(String guid, SiteManagerImplTemplate template) {
      super(MOID, guid);
      _template = template;
   }

   /**
    * Each of these helpers fails the future with a fault that carries one error code. They are
    * generic so that futures of every result type can share them.
    */
   private static <T> void errorInvalidId(Future<T> f) {
      f.setException(
            Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.INVALID_GROUP_OR_SITE_ID));
   }

   private static <T> void errorIdNotUnique(Future<T> f) {
      f.setException(
            Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.ID_NOT_UNIQUE));
   }

   private static <T> void errorNotFound(Future<T> f) {
      f.setException(
            Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.OBJECT_NOT_FOUND));
   }

   private static <T> void errorUnknown(Future<T> f) {
      f.setException(Utils.createComponentManagerFault(ComponentManagerFaultErrorCode.UNKNOWN));
   }

   @Override
   public void attachGroup(String siteId, Future<Void> f) {
      // The group attach reuses the template's LDU attach, which asks the store to join the given
      // site.
      _template.attachLdu(siteId, API_TAG, new AttachLduCallbackImpl(f));
   }

   public static class AttachLduCallbackImpl
            implements SiteManagerImplTemplate.AttachLduCallback {

      private Future<Void> _f;

      public AttachLduCallbackImpl(Future<Void> f) {
         _f = f;
      }

      @Override
      public void setResult(Void v) {
         // A Void future is completed with no value, even though the template passes null.
         _f.set();
      }

      @Override
      public void setErrorInvalidId() {
         errorInvalidId(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void detachGroup(String siteId, Future<Folder> f) {
      // The group detach asks the store to create a new site with the given id and returns the
      // resulting Folder. A DuplicateSiteException becomes ID_NOT_UNIQUE.
      _template.detachLdu(siteId, API_TAG, new DetachLduCallbackImpl(f));
   }

   public static class DetachLduCallbackImpl
            implements SiteManagerImplTemplate.DetachLduCallback {

      private Future<Folder> _f;

      public DetachLduCallbackImpl(Future<Folder> f) {
         _f = f;
      }

      @Override
      public void setResult(Folder f) {
         // The store's Folder is passed on unchanged, so this API returns Folder objects rather
         // than converted info.
         _f.set(f);
      }

      @Override
      public void setErrorDuplicateSite() {
         errorIdNotUnique(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void deleteGroup(String groupId, Future<Void> f) {
      // Groups map onto LDUs in the template, so groupId is passed to the LDU delete.
      _template.deleteLdu(groupId, API_TAG, new DeleteLduCallbackImpl(f));
   }

   private static class DeleteLduCallbackImpl
         implements SiteManagerImplTemplate.DeleteLduCallback {

      private Future<Void> _f;

      public DeleteLduCallbackImpl(Future<Void> f) {
         _f = f;
      }

      @Override
      public void setResult(Void v) {
         _f.set();
      }

      @Override
      public void setErrorInvalidId() {
         errorInvalidId(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void deleteSite(String siteId, Future<Void> f) {
      // If the store reports false, nothing was deleted, and the future fails with
      // INVALID_GROUP_OR_SITE_ID.
      _template.deleteSite(siteId, API_TAG, new DeleteSiteCallbackImpl(f));
   }

   private static class DeleteSiteCallbackImpl
         implements SiteManagerImplTemplate.DeleteSiteCallback {

      private Future<Void> _f;

      public DeleteSiteCallbackImpl(Future<Void> f) {
         _f = f;
      }

      @Override
      public void setResult(Void v) {
         _f.set();
      }

      @Override
      public void setErrorInvalidId() {
         errorInvalidId(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void retrieveSites(Future<Site[]> f) {
      // This callback has no not-found path: the store's array is forwarded as it is, and only an
      // exception fails the future.
      _template.listSites(API_TAG, new ListSitesCallbackImpl(f));
   }

   private static class ListSitesCallbackImpl
         implements SiteManagerImplTemplate.ListSitesCallback {

      private Future<Site[]> _f;

      public ListSitesCallbackImpl(Future<Site[]> f) {
         _f = f;
      }

      @Override
      public void setResult(Site[] sites) {
         _f.set(sites);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void updateFolder(Folder folder, Future<Void> f) {
      // The template decides from the folder's parent id whether the folder is renamed as a site
      // or as an LDU.
      _template.updateFolder(folder, API_TAG, new UpdateFolderCallbackImpl(f));
   }

   private static class UpdateFolderCallbackImpl
         implements SiteManagerImplTemplate.UpdateFolderCallback {

      private Future<Void> _f;

      public UpdateFolderCallbackImpl(Future<Void> f) {
         _f = f;
      }

      @Override
      public void setResult(Void v) {
         _f.set();
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void retrieveLocalGroup(Future<Folder> f) {
      // Passing a null id makes the template fall back to the store's own LDU id, which is how the
      // local group is found.
      _template.getLdu(null, API_TAG, new GetLduCallbackImpl(f));
   }

   private static class GetLduCallbackImpl
         implements SiteManagerImplTemplate.GetLduCallback {

      private Future<Folder> _f;

      public GetLduCallbackImpl(Future<Folder> f) {
         _f = f;
      }

      @Override
      public void setResult(Folder f) {
         _f.set(f);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }

   @Override
   public void retrieveLocalSite(Future<Folder> f) {
      // Passing a null id makes the template fall back to the store's own site id, which returns
      // the local site.
      _template.getSite(null, API_TAG, new GetSiteCallbackImpl(f));
   }

   private static class GetSiteCallbackImpl
         implements SiteManagerImplTemplate.GetSiteCallback {

      private Future<Folder> _f;

      public GetSiteCallbackImpl(Future<Folder> f) {
         _f = f;
      }

      @Override
      public void setResult(Folder f) {
         _f.set(f);
      }

      @Override
      public void setErrorNotFound() {
         errorNotFound(_f);
      }

      @Override
      public void setError(Exception e) {
         errorUnknown(_f);
      }
   }
}

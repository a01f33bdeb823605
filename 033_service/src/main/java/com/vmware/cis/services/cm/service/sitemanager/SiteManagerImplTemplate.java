/*
 * Runs each site and LDU operation against a SiteStore and reports the outcome through a callback
 * interface specific to that operation. This lets the v1 VMODL front end and the v2 vAPI front end
 * share one implementation and differ only in how they translate the outcome. Each method runs its
 * store calls in a try block. An expected miss (a false return, a null result or a
 * DuplicateSiteException) goes to a specific error method, and success goes to setResult. Any
 * other exception is logged with the apiTag and passed to setError. Because setResult is called
 * inside the try block, an exception thrown by setResult also reaches setError.
 */
package com.vmware.cis.services.cm.service.sitemanager;

import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.DuplicateSiteException;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Site;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteManagerImplTemplate {

   private static final Log _log = LogFactory.getLog(SiteManagerImplTemplate.class);

   /**
    * The store is the only state besides the logger, so any consistency across concurrent calls
    * depends on the store.
    */
   private final SiteStore _siteStore;

   public SiteManagerImplTemplate(SiteStore siteStore) {
      _siteStore = siteStore;
   }

   /**
    * The store signals a duplicate id by throwing DuplicateSiteException, which routes the call to
    * setErrorAlreadyExists instead of the generic setError.
    */
   public interface CreateSiteCallback extends TemplateCallbackBase<Void> {
      void setErrorAlreadyExists();
   }

   public void createSite(String id, String name, String apiTag, CreateSiteCallback cb) {
      try {
         _siteStore.createSite(id, name);
         // Operations with a Void result always report success with null.
         cb.setResult(null);
      } catch (DuplicateSiteException e) {
         _log.error(String.format("createSite %s: Site %s already exits", apiTag,
               id), e);
         cb.setErrorAlreadyExists();
      } catch (Exception e) {
         _log.error(String.format("createSite %s: Failed", apiTag), e);
         cb.setError(e);
      }
   }

   public interface GetSiteCallback extends TemplateCallbackBase<Folder> {
      void setErrorNotFound();
   }

   public void getSite(String id, String apiTag, GetSiteCallback cb) {
      try {
         // Calling getSite(null, ...) or getSite("", ...) first resolves the id through getSiteId,
         // so both mean the local site. The resolved id is the one that appears in the not-found
         // log.
         if (id == null || id.isEmpty()) {
            id = _siteStore.getSiteId();
         }
         Folder folder = _siteStore.getSite(id);
         // A null folder from the store means the id is unknown, and it is reported as not found
         // rather than as a failure.
         if (folder != null) {
            cb.setResult(folder);
         } else {
            _log.error(String.format("getSite %s: Could not find site: %s", apiTag, id));
            cb.setErrorNotFound();
         }
      } catch (Exception e) {
         _log.error(String.format("getSite %s: Failed", apiTag), e);
         cb.setError(e);
      }
   }

   public interface ListSitesCallback extends TemplateCallbackBase<Site[]> {
   }

   public void listSites(String apiTag, ListSitesCallback cb) {

      try {
         // The array is not checked for null, so a null from the store would reach setResult.
         Site[] sites = _siteStore.getAllSites();

         cb.setResult(sites);
      } catch (Exception e) {
         _log.error(String.format("listSites %s: Failed", apiTag), e);
         cb.setError(e);
      }
   }

   public interface DeleteSiteCallback extends TemplateCallbackBase<Void> {
      void setErrorInvalidId();
   }

   public void deleteSite(String siteId, String apiTag, DeleteSiteCallback cb) {
      try {
         // A false result means nothing was deleted, and it is treated as an invalid id rather
         // than an internal failure.
         boolean deleted = _siteStore.deleteSite(siteId);
         if (deleted) {
            cb.setResult(null);
         } else {
            _log.error(String.format("deleteSite %s: Failed to delete site: %s",
                  apiTag, siteId));
            cb.setErrorInvalidId();
         }
      } catch (Exception e) {
         _log.error(String.format("deleteSite %s: Failed to delete site: %s",
               apiTag, siteId), e);
         cb.setError(e);
      }
   }

   public interface UpdateSiteCallback extends TemplateCallbackBase<Void> {
      void setErrorNotFound();
   }

   public void updateSite(String siteId, String spec, String apiTag,
         UpdateSiteCallback cb) {
      try {
         // The short circuit means a null siteId never reaches the store. A false update from the
         // store is also reported as not found.
         if (siteId == null || !_siteStore.updateSite(siteId, spec)) {
            _log.error(String.format("updateSite %s: Failed to update site: %s",
                  apiTag, siteId));
            cb.setErrorNotFound();
         } else {
            cb.setResult(null);
         }
      } catch (Exception e) {

         _log.error(String.format("updateSite %s: Failed: %s", apiTag, siteId), e);
         cb.setError(e);
      }
   }

   public interface GetLduCallback extends TemplateCallbackBase<Folder> {
      void setErrorNotFound();
   }

   public void getLdu(String id, String apiTag, GetLduCallback cb) {
      try {
         // The fallback works as in getSite, except that the local id comes from getLduId.
         if (id == null || id.isEmpty()) {
            id = _siteStore.getLduId();
         }
         Folder folder = _siteStore.getLdu(id);
         if (folder != null) {
            cb.setResult(folder);
         } else {
            _log.error(String.format("getLdu %s: Could not find LDU: %s",
                  apiTag, id));
            cb.setErrorNotFound();
         }
      } catch (Exception e) {
         _log.error(String.format("getLdu %s: failed", apiTag), e);
         cb.setError(e);
      }
   }

   public interface ListLduCallback extends TemplateCallbackBase<Folder[]> {
      void setErrorNotFound();
   }

   public void listLdus(String siteId, String apiTag, ListLduCallback cb) {
      try {
         // After a null or empty siteId falls back to the local site id, a null array means the
         // site is unknown, while an empty array is a valid result.
         if (siteId == null || siteId.isEmpty()) {
            siteId = _siteStore.getSiteId();
         }
         Folder[] ldus = _siteStore.getLduList(siteId);
         if (ldus != null) {
            cb.setResult(ldus);
         } else {
            _log.error(String.format("listLdus %s: Could not find site: %s",
                  apiTag, siteId));
            cb.setErrorNotFound();
         }
      } catch (Exception e) {
         _log.error(String.format("listLdus %s: failed", apiTag), e);
         cb.setError(e);
      }
   }

   public interface AttachLduCallback extends TemplateCallbackBase<Void> {
      void setErrorInvalidId();
   }

   public void attachLdu(String siteId, String apiTag, AttachLduCallback cb) {
      try {
         // A false result from joinSite is reported as an invalid id. Only an exception is
         // reported as a failure.
         boolean succeded = _siteStore.joinSite(siteId);
         if (succeded) {
            cb.setResult(null);
         } else {
            _log.error(String.format("attachLdu %s: Site not found: %s", apiTag,
                  siteId));
            cb.setErrorInvalidId();
         }
      } catch (Exception e) {
         _log.error(String.format("attachLdu %s: Failed for site: %s", apiTag,
               siteId), e);
         cb.setError(e);
      }
   }

   public interface DetachLduCallback extends TemplateCallbackBase<Folder> {
      void setErrorDuplicateSite();
   }

   public void detachLdu(String siteId, String apiTag, DetachLduCallback cb) {
      try {
         // The Folder returned by newSite is passed straight to setResult without a null check.
         Folder folder = _siteStore.newSite(siteId);
         cb.setResult(folder);
      } catch (DuplicateSiteException e) {
         _log.error(String.format("detachLdu %s: Duplicate site ID: %s",
               apiTag, siteId), e);
         cb.setErrorDuplicateSite();
      } catch (Exception e) {
         _log.error(String.format("detachLdu %s: Failed %s", apiTag, siteId), e);
         cb.setError(e);
      }
   }

   public interface DeleteLduCallback extends TemplateCallbackBase<Void> {
      void setErrorInvalidId();
   }

   public void deleteLdu(String lduId, String apiTag, DeleteLduCallback cb) {
      try {
         // The flow matches deleteSite: a false result becomes setErrorInvalidId, and an exception
         // becomes setError.
         boolean deleted = _siteStore.deleteLdu(lduId);
         if (deleted) {
            cb.setResult(null);
         } else {
            _log.error(String.format("deleteLdu %s: Failed to delete group: %s",
                  apiTag, lduId));
            cb.setErrorInvalidId();
         }
      } catch (Exception e) {
         _log.error(String.format("deleteLdu %s: Failed to delete group: %s",
               apiTag, lduId), e);
         cb.setError(e);
      }
   }

   public interface UpdateLduCallback extends TemplateCallbackBase<Void> {
      void setErrorNotFound();
   }

   public void updateLdu(String lduId, String spec, String apiTag, UpdateLduCallback cb) {
      try {
         // A null lduId is reported as not found without calling the store, as in updateSite.
         if (lduId == null || !_siteStore.updateLdu(lduId, spec)) {
            _log.error(String.format("updateLdu %s: Failed to update LDU: %s",
                  apiTag, lduId));
            cb.setErrorNotFound();
         } else {
            cb.setResult(null);
         }
      } catch (Exception e) {
         _log.error(String.format("updateLdu %s: Failed: %s", apiTag, lduId), e);
         cb.setError(e);
      }
   }

   public interface UpdateFolderCallback extends TemplateCallbackBase<Void> {
      void setErrorNotFound();
   }

   public void updateFolder(Folder folder, String apiTag, UpdateFolderCallback cb) {
      try {
         // A null folder throws a NullPointerException here, which the catch block below turns
         // into setError.
         String id = folder.getId();
         // A folder with no parent id is treated as a site, and one with a parent id as an LDU.
         // For example, a folder whose parent id is set gets its display name written through
         // updateLdu. Neither branch logs a false result.
         if (folder.getParentId() == null) {
            if (_siteStore.updateSite(id, folder.getDisplayName())) {
               cb.setResult(null);
            } else {
               cb.setErrorNotFound();
            }
         } else {
            if (_siteStore.updateLdu(id, folder.getDisplayName())) {
               cb.setResult(null);
            } else {
               cb.setErrorNotFound();
            }
         }
      } catch (Exception e) {
         // The folder is checked again for null here because a null folder is exactly how this
         // block can be reached, and the log still needs an id.
         String id = folder != null ? folder.getId() : "(folder null)";
         _log.error(String.format("updateFolder %s: Failed: %s", apiTag, id), e);
         cb.setError(e);
      }
   }

   /**
    * The per-operation interfaces add their specific error methods to this base. Here setResult
    * carries success, and setError receives any unexpected exception.
    */
   private interface TemplateCallbackBase<T> {
      void setResult(T result);

      void setError(Exception e);
   }
}

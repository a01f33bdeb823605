/*
 * Adapts the asynchronous SiteProvider API onto SiteManagerImplTemplate. Each operation passes the
 * site id, the display name where one applies, and the fixed API tag to the template, together
 * with a small callback object that wraps the caller's AsyncContext. The template reports the
 * outcome through that callback, which turns it into a vAPI result or a standard error:
 * AlreadyExists, NotFound, or InternalServerError for any other exception. Each callback holds
 * only its context, so there is no state shared between requests.
 */
package com.vmware.cis.services.cm.service.sitemanager;

import com.vmware.cis.component.SiteProvider;
import com.vmware.cis.component.SiteTypes;
import com.vmware.cis.services.cm.service.util.EvdatixUtil;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Site;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteProviderImpl implements SiteProvider {

   private static final Log _log = LogFactory.getLog(SiteProviderImpl.class);

   /**
    * Passed unchanged as the API tag to every template call, so all five operations use the same
    * value.
    */
   private static final String API_TAG = "v2";

   private final SiteManagerImplTemplate _template;

   public SiteProviderImpl(SiteManagerImplTemplate template) {
      _template = template;
   }

   @Override
   public void create(String siteId, SiteTypes.CreateSpec spec,
         AsyncContext<Void> asyncContext) {
      // Only the display name is read from the spec. A null spec fails with a NullPointerException
      // before the template is reached.
      _template.createSite(siteId, spec.getDisplayName(), API_TAG,
            new CreateSiteCallbackImpl(asyncContext));
   }

   /**
    * Completes the caller's context exactly as the template reports the creation outcome.
    */
   private static class CreateSiteCallbackImpl implements SiteManagerImplTemplate.CreateSiteCallback {

      private AsyncContext<Void> _ac;

      public CreateSiteCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorAlreadyExists() {
         // The template's duplicate-site case becomes the standard vAPI AlreadyExists error.
         _ac.setError(new AlreadyExists());

      }

      @Override
      public void setError(Exception e) {
         // Any other failure is reported as a generic InternalServerError, and the exception e is
         // not attached to it.
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void get(String siteId, AsyncContext<SiteTypes.Info> asyncContext) {
      _template.getSite(siteId, API_TAG, new GetSiteCallbackImpl(asyncContext));
   }

   private static class GetSiteCallbackImpl implements SiteManagerImplTemplate.GetSiteCallback {

      private AsyncContext<SiteTypes.Info> _ac;

      public GetSiteCallbackImpl(AsyncContext<SiteTypes.Info> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Folder folder) {
         // The template returns a Folder, and EvdatixUtil.convertToSite turns it into the
         // SiteTypes.Info the API returns.
         _ac.setResult(EvdatixUtil.convertToSite(folder));
      }

      @Override
      public void setErrorNotFound() {
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void list(AsyncContext<List<SiteTypes.Info>> asyncContext) {
      _template.listSites(API_TAG, new ListSitesCallbackImpl(asyncContext));
   }

   private static class ListSitesCallbackImpl implements SiteManagerImplTemplate.ListSitesCallback {

      private AsyncContext<List<SiteTypes.Info>> _ac;

      public ListSitesCallbackImpl(AsyncContext<List<SiteTypes.Info>> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Site[] sites) {
         // The whole array is converted in one call, and the result list comes straight from
         // EvdatixUtil.convert.
         _ac.setResult(EvdatixUtil.convert(sites));
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void delete(String siteId, AsyncContext<Void> asyncContext) {
      _template.deleteSite(siteId, API_TAG, new DeleteSiteCallbackImpl(
            asyncContext));
   }

   private static class DeleteSiteCallbackImpl implements SiteManagerImplTemplate.DeleteSiteCallback {

      private AsyncContext<Void> _ac;

      public DeleteSiteCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorInvalidId() {
         // The template's invalid-id case maps to NotFound, so deleting an unknown site fails the
         // same way a get of that site does.
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void update(String siteId, SiteTypes.UpdateSpec spec,
         AsyncContext<Void> asyncContext) {
      // As with create, only the display name from the update spec is forwarded.
      _template.updateSite(siteId, spec.getDisplayName(), API_TAG,
            new UpdateSiteCallbackImpl(asyncContext));
   }

   private static class UpdateSiteCallbackImpl implements SiteManagerImplTemplate.UpdateSiteCallback {

      private AsyncContext<Void> _ac;

      public UpdateSiteCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorNotFound() {
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }
}

/*
 * Serves the LDU provider API by handing each call to a SiteManagerImplTemplate with the tag "v2"
 * and a small callback that wraps the caller's AsyncContext. The template works against the site
 * store and then calls the callback's setResult or one of its error methods, and the callback
 * completes the context. Folder results are converted to LDU info through EvdatixUtil. Not-found
 * and invalid-id outcomes become a vAPI NotFound error. Any other exception becomes a plain
 * InternalServerError that carries none of the exception's details.
 */
package com.vmware.cis.services.cm.service.sitemanager;

import com.vmware.cis.component.LDUProvider;
import com.vmware.cis.component.LDUTypes;
import com.vmware.cis.services.cm.service.util.EvdatixUtil;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.cis.cm.site.Folder;

import java.util.List;

public class LDUProviderImpl implements LDUProvider {
   /**
    * The template uses this tag only in its log messages, which separates these calls from the
    * "v1" calls made by SiteManagerImpl.
    */
   private static final String API_TAG = "v2";

   /**
    * Every store operation goes through the template, so this class only translates outcomes for
    * the vAPI layer.
    */
   private final SiteManagerImplTemplate _template;

   public LDUProviderImpl(SiteManagerImplTemplate template) {
      _template = template;
   }

   @Override
   public void get(String lduId, AsyncContext<LDUTypes.Info> asyncContext) {
      // A null or empty lduId makes the template look up the store's own LDU id, so it fetches the
      // local LDU.
      _template.getLdu(lduId, API_TAG, new GetLduCallbackImpl(asyncContext));
   }

   private static class GetLduCallbackImpl
         implements SiteManagerImplTemplate.GetLduCallback {

      private AsyncContext<LDUTypes.Info> _ac;

      public GetLduCallbackImpl(AsyncContext<LDUTypes.Info> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Folder folder) {
         // A null folder never reaches this method, because the template reports a null lookup
         // result through setErrorNotFound instead.
         _ac.setResult(EvdatixUtil.convertToLdu(folder));
      }

      @Override
      public void setErrorNotFound() {
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         // The exception is dropped here because the template has already logged it with its
         // cause.
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void list(String siteId, AsyncContext<List<LDUTypes.Info>> asyncContext) {
      // A null or empty siteId is replaced by the store's own site id, so it lists the LDUs of the
      // local site.
      _template.listLdus(siteId, API_TAG, new ListLduCallbackImpl(asyncContext));
   }

   private static class ListLduCallbackImpl
         implements SiteManagerImplTemplate.ListLduCallback {

      private AsyncContext<List<LDUTypes.Info>> _ac;

      public ListLduCallbackImpl(AsyncContext<List<LDUTypes.Info>> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Folder []ldus) {
         // An empty array still counts as success and is converted. Only a null array from the
         // store is turned into NotFound by the template.
         _ac.setResult(EvdatixUtil.convertToLdus(ldus));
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
   public void attach(String siteId, AsyncContext<Void> asyncContext) {
      // The template asks the store to join the given site. A false answer comes back through
      // setErrorInvalidId.
      _template.attachLdu(siteId, API_TAG, new AttachLduCallbackImpl(asyncContext));
   }

   private static class AttachLduCallbackImpl
      implements SiteManagerImplTemplate.AttachLduCallback {

      private AsyncContext<Void> _ac;

      public AttachLduCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorInvalidId() {
         // An invalid-id outcome is reported as NotFound, because this API has no separate
         // invalid-id error.
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void delete(String lduId, AsyncContext<Void> asyncContext) {
      // A false answer from the store's delete means nothing was removed, and it arrives here as
      // an invalid id.
      _template.deleteLdu(lduId, API_TAG, new DeleteLduCallbackImpl(asyncContext));
   }

   private static class DeleteLduCallbackImpl
         implements SiteManagerImplTemplate.DeleteLduCallback {

      private AsyncContext<Void> _ac;

      public DeleteLduCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }

      @Override
      public void setResult(Void v) {
         _ac.setResult(v);
      }

      @Override
      public void setErrorInvalidId() {
         _ac.setError(new NotFound());
      }

      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }

   @Override
   public void update(String lduId, LDUTypes.UpdateSpec spec, AsyncContext<Void> asyncContext) {
      // Only the display name is taken from the spec, so spec must not be null. A null lduId is
      // reported by the template as not found without the store being called.
      _template.updateLdu(lduId, spec.getDisplayName(), API_TAG,
            new UpdateLduCallbackImpl(asyncContext));
   }

   private static class UpdateLduCallbackImpl
         implements SiteManagerImplTemplate.UpdateLduCallback {

      private AsyncContext<Void> _ac;

      public UpdateLduCallbackImpl(AsyncContext<Void> ac) {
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

package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.util.List;

/**
 * Matches the VIM versions a vCenter serves against the VIM versions this client knows.
 */
final class VimVersionMatcher {

   private final VmodlContext _evdatixCtx;

   VimVersionMatcher(VmodlContext evdatixCtx) {
      assert evdatixCtx != null;
      _evdatixCtx = evdatixCtx;
   }

   /**
    * The newest known VIM version among the served ones, the oldest known (LTS) version when none
    * matches.
    */
   VmodlVersion findGreatestVimVersion(List<String> vimServiceVersionIds) {
      VmodlVersion greatest = null;
      for (Class<?> versionClass : versions.VIM_VERSIONS_LIST) {
         VmodlVersion version = _evdatixCtx.getEvdatixVersionMap().getVersion(versionClass);
         if (version != null && vimServiceVersionIds.contains(version.getVersionId())) {
            greatest = version;
         }
      }
      if (greatest == null) {
         greatest = _evdatixCtx.getEvdatixVersionMap().getVersion(versions.VIM_VERSION_LTS);
      }
      if (greatest == null) {
         throw new IllegalStateException("The VIM binding is not loaded in the vmodl context");
      }
      return greatest;
   }
}

package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.server.common.vc.VcLduResolver;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.vim.binding.cis.license.AssetInfo;

/**
 * Legacy entities are scoped by the id of the registering management server, CIS assets by the id of
 * its node (ldu). An entity without a scope has an asset without a scope.
 */
public class VcLduScopeResolverImpl implements ScopeResolver {
   private final VcLduResolver _vcLduResolver;

   public VcLduScopeResolverImpl(VcLduResolver vcLduResolver) {
      _vcLduResolver = vcLduResolver;
   }

   @Override
   public String getCisScope(String legacyScope) {
      return legacyScope == null ? null : _vcLduResolver.getLduId(legacyScope);
   }

   @Override
   public String getCisScope(LicenseEntityIdentification entityIdentification) {
      return getCisScope(entityIdentification.getScope());
   }

   @Override
   public String getLegacyScope(AssetInfo assetInfo) {
      String scopeId = assetInfo.getScopeId();
      return scopeId == null ? null : _vcLduResolver.getVcId(scopeId);
   }
}

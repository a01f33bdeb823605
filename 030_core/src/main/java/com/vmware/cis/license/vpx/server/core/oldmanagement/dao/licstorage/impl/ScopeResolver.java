package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.vim.binding.cis.license.AssetInfo;

/**
 * Maps the scope of a legacy licence entity (the id of the server that registered it) to the scope
 * id of its CIS asset and back.
 */
public interface ScopeResolver {
   String getCisScope(String legacyScope);

   String getCisScope(LicenseEntityIdentification entityIdentification);

   String getLegacyScope(AssetInfo assetInfo);
}

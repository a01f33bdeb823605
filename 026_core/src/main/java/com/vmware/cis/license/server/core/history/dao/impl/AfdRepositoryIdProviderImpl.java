/*
 * Supplies the repository ID as the machine ID that VmAfClientAdapter reports for localhost,
 * fetched afresh on each call.
 */
package com.vmware.cis.license.server.core.history.dao.impl;

import com.vmware.af.interop.VmAfClientAdapter;
import com.vmware.cis.license.embedded.server.core.history.dao.RepositoryIdProvider;

public class AfdRepositoryIdProviderImpl implements RepositoryIdProvider {

   @Override
   public String getRepoId() {
      return VmAfClientAdapter.getMachineID("localhost");
   }

}

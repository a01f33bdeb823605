// Stand-in for the component manager binding managed object com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager (outside code).
package com.vmware.vim.binding.cis.cm.monitor;

import com.vmware.vim.binding.cis.cm.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The health of registered services, as the component manager last saw it. */
@versionClass(version1.class)
@managed
@wsdlName("CisCmHealthStatusManager")
public interface HealthStatusManager extends ManagedObject {
   /** One status per id, in the order of the ids. */
   @privilege("System.Read")
   void fetchStatus(String[] serviceIds, Future<HealthStatus[]> result);

   @privilege("ComponentManager.Owner")
   void invalidateCacheEntry(String serviceId, Future<Void> result);
}

// Stand-in for the component manager binding managed object com.vmware.vim.binding.cis.cm.ServiceManager (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.cis.cm.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The registry of services: register, change, remove, read and search them; control them. */
@versionClass(version1.class)
@managed
@wsdlName("CisCmServiceManager")
public interface ServiceManager extends ManagedObject {
   @privilege("System.Anonymous")
   void retrieveService(String serviceId, Future<ServiceInfo> result);

   @privilege("ComponentManager.Owner")
   void registerService(String serviceId, ServiceSpec serviceSpec, Future<String> result);

   @privilege("ComponentManager.Owner")
   void unregisterService(String serviceId, Future<Void> result);

   @privilege("ComponentManager.Owner")
   void reRegisterService(String serviceId, ServiceSpec serviceSpec, Future<Void> result);

   @privilege("System.Anonymous")
   void search(SearchCriteria searchCriteria, Future<ServiceInfo[]> result);

   @privilege("ComponentManager.Administrator")
   void getServiceStatus(String serviceId, long timeout, Future<String> result);

   @privilege("ComponentManager.Administrator")
   void startService(String serviceId, long timeout, Future<Void> result);

   @privilege("ComponentManager.Administrator")
   void restartService(String serviceId, long timeout, Future<Void> result);

   @privilege("ComponentManager.Administrator")
   void stopService(String serviceId, long timeout, Future<Void> result);
}

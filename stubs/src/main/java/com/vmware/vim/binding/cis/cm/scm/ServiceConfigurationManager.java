// Stand-in for the component manager binding managed object com.vmware.vim.binding.cis.cm.scm.ServiceConfigurationManager (outside code).
package com.vmware.vim.binding.cis.cm.scm;

import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;
import com.vmware.vim.binding.cis.cm.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** Reads, validates and changes the configuration of registered services, and its definitions. */
@versionClass(version1.class)
@managed
@wsdlName("CisCmServiceConfigurationManager")
public interface ServiceConfigurationManager extends ManagedObject {
   @privilege("System.Read")
   void getConfiguration(String serviceId, String resourceKey, Future<Configuration> result);

   @privilege("System.Read")
   void getConfigurations(String serviceId, Future<Configuration[]> result);

   @privilege("System.Read")
   void validate(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> result);

   @privilege("ComponentManager.Administrator")
   void update(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> result);

   @privilege("ComponentManager.Administrator")
   void forceUpdate(String serviceId, ConfigurationUpdate update, Future<UpdateResponse> result);

   @privilege("System.Read")
   void getResources(String serviceId, Future<String[]> result);

   @privilege("System.Read")
   void getDefinition(String serviceId, String resourceKey, Future<ConfigurationDefinition> result);

   @privilege("System.Read")
   void getDefinitions(String serviceId, Future<ConfigurationDefinition[]> result);

   @privilege("ComponentManager.Owner")
   void setDefinitions(String serviceId, ConfigurationDefinition[] definitions, Future<Void> result);
}

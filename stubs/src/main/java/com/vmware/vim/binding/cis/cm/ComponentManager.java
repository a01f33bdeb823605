// Stand-in for the component manager binding managed object com.vmware.vim.binding.cis.cm.ComponentManager (outside code).
package com.vmware.vim.binding.cis.cm;

import com.vmware.vim.binding.cis.cm.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** Logs the caller's session in by the SAML token sent with the call, and out; hands out the managers. */
@versionClass(version1.class)
@managed
@wsdlName("CisCmComponentManager")
public interface ComponentManager extends ManagedObject {
   @privilege("System.Anonymous")
   void loginByToken(Future<Void> result);

   @privilege("System.Anonymous")
   void logout(Future<Void> result);

   @privilege("System.Anonymous")
   void retrieveServiceInstanceContent(Future<ServiceInstanceContent> result);
}

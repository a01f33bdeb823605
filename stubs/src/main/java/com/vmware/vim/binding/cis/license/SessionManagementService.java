// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.SessionManagementService (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Logs the caller's vmomi session in (by the SAML token sent with the call, or by user name and
 * password) and out.
 */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseSessionManagementService")
public interface SessionManagementService extends ManagedObject {
   @privilege("System.Anonymous")
   void loginByToken();

   void loginByToken(Future<Void> result);

   @privilege("System.Anonymous")
   void login(String username, String password);

   void login(String username, String password, Future<Void> result);

   @privilege("System.Anonymous")
   void logout();

   void logout(Future<Void> result);
}

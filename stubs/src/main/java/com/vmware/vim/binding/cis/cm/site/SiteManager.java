// Stand-in for the component manager binding managed object com.vmware.vim.binding.cis.cm.site.SiteManager (outside code).
package com.vmware.vim.binding.cis.cm.site;

import com.vmware.vim.binding.cis.cm.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The sites and their groups (LDUs), and the local ones. */
@versionClass(version1.class)
@managed
@wsdlName("CisCmSiteManager")
public interface SiteManager extends ManagedObject {
   @privilege("ComponentManager.Administrator")
   void attachGroup(String siteId, Future<Void> result);

   @privilege("ComponentManager.Administrator")
   void detachGroup(String siteId, Future<Folder> result);

   @privilege("ComponentManager.Administrator")
   void deleteGroup(String groupId, Future<Void> result);

   @privilege("ComponentManager.Administrator")
   void deleteSite(String siteId, Future<Void> result);

   @privilege("System.Read")
   void retrieveSites(Future<Site[]> result);

   @privilege("ComponentManager.Administrator")
   void updateFolder(Folder folder, Future<Void> result);

   @privilege("System.Read")
   void retrieveLocalGroup(Future<Folder> result);

   @privilege("System.Read")
   void retrieveLocalSite(Future<Folder> result);
}

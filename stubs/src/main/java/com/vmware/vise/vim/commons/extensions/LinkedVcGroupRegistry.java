// Stand-in for the UI platform registry interface com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry (outside code).
package com.vmware.vise.vim.commons.extensions;

import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;

/** The linked vCenter groups of one user session, with optional tags and change listeners. */
public interface LinkedVcGroupRegistry {

   LinkedVcGroup[] getLinkedVcGroups();

   LinkedVcGroup[] getLinkedVcGroupsByTag(String tag);

   boolean addLinkedVcGroup(LinkedVcGroup group);

   boolean removeLinkedVcGroup(LinkedVcGroup group);

   boolean addTag(LinkedVcGroup group, String tag);

   boolean removeTag(LinkedVcGroup group, String tag);

   LinkedVcGroup getLinkedGroupByServiceUuid(String serviceUuid);

   void addLinkedVcGroupRegistryListener(LinkedVcGroupRegistryListener listener);

   void removeLinkedVcGroupRegistryListener(LinkedVcGroupRegistryListener listener);

   StartupGroupUtils getUtils();

   /** The groups set up when the session started. */
   interface StartupGroupUtils {

      boolean addStartupLinkedVcGroup(LinkedVcGroup group);

      boolean removeStartupLinkedVcGroup(LinkedVcGroup group);

      LinkedVcGroup[] getStartupLinkedVcGroups();
   }
}

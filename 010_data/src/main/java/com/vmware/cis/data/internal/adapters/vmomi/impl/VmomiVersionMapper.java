/*
 * Maps each supported VIM binding version class to its data-provider binding version class. The
 * static initializer fills the table once, and getVersion only reads from it. version11 pairs with
 * version1, while versions 12 to 15 pair with the data-provider classes of the same name.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.vim.binding.cis.data.provider.version.internal.version1;
import com.vmware.vim.binding.vim.version.internal.version11;
import com.vmware.vim.binding.vim.version.internal.version12;
import com.vmware.vim.binding.vim.version.internal.version13;
import com.vmware.vim.binding.vim.version.internal.version14;
import com.vmware.vim.binding.vim.version.internal.version15;

import java.util.LinkedHashMap;
import java.util.Map;

public class VmomiVersionMapper {

   /**
    * Keys and values are Class objects, so lookups depend on class identity rather than on version
    * names.
    */
   private static Map<Class<?>, Class<?>> publicDpVersionByVimVersion = new LinkedHashMap<Class<?>, Class<?>>();

   static {
      publicDpVersionByVimVersion.put(version11.class, version1.class);
      publicDpVersionByVimVersion.put(version12.class,
            com.vmware.vim.binding.cis.data.provider.version.internal.version12.class);
      publicDpVersionByVimVersion.put(version13.class,
            com.vmware.vim.binding.cis.data.provider.version.internal.version13.class);
      publicDpVersionByVimVersion.put(version14.class,
            com.vmware.vim.binding.cis.data.provider.version.internal.version14.class);
      publicDpVersionByVimVersion.put(version15.class,
            com.vmware.vim.binding.cis.data.provider.version.internal.version15.class);
   }

   /* package-private */
   static Class<?> getVersion(Class<?> vcVersion) {
      // Requires a non-null class. An unmapped class raises IllegalArgumentException instead of
      // returning null. For example, passing version13.class returns the data-provider version13
      // class.
      assert vcVersion != null;
      Class<?> version = publicDpVersionByVimVersion.get(vcVersion);
      if (version != null) {
         return version;
      }
      throw new IllegalArgumentException("Version " + vcVersion + " not supported");
   }

}

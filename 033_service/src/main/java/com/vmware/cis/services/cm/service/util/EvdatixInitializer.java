/*
 * Builds one VmodlContext from the cm, common and lookup binding packages on the first call and
 * hands back that same instance afterwards.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.vim.vmomi.core.types.VmodlContext;

/**
 * A singleton for the VmodlContext.
 */
public class EvdatixInitializer {
   /**
    * @return A singleton VmodlContext instance.
    */
   public static synchronized VmodlContext initEvdatixContext() {
      // The method is synchronized, so two threads calling it first cannot both build a context.
      if (_context == null) {
         _context = VmodlContext.initContext(new String[] {
            "com.vmware.vim.binding.cis.cm",
            "com.vmware.vim.binding.cis.common",
            "com.vmware.vim.binding.lookup"
            },
            true);
      }
      return _context;
   }

   private static VmodlContext _context;
}

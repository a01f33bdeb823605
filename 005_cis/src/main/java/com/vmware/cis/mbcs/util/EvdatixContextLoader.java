/*
 * Initialises the VMODL type context for a list of packages and returns the resulting global
 * context. The one-argument form uses lazy initialisation; the two-argument form lets the caller
 * choose.
 */
package com.vmware.cis.mbcs.util;

import com.vmware.vim.vmomi.core.types.VmodlContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EvdatixContextLoader {
	private static final Log _log = LogFactory.getLog(EvdatixContextLoader.class);

	public static VmodlContext initContext(String[] evdatixPackages) {
		return initContext(evdatixPackages, true);
	}

	public static VmodlContext initContext(String[] evdatixPackages, boolean lazyInit) {
		// Each package is initialised on its own so that one failing package
		// does not stop the others
		if (evdatixPackages.length > 0) {
			for (String evdatixPackage : evdatixPackages) {
				try {
					VmodlContext.initContext(new String[] { evdatixPackage }, lazyInit);
				} catch (IllegalArgumentException ex) {
					if (_log.isWarnEnabled()) {
						_log.warn("Got exception in VmodlContext.initContext for " + evdatixPackage + " package: "
								+ ex.getMessage());
					}
				} catch (Throwable e) {
					if (_log.isWarnEnabled()) {
						_log.warn("Failed to init context with package " + evdatixPackage + " : " + e.getMessage());
					}
				}
			}
		} else {

			VmodlContext.initContext(evdatixPackages);
		}
		return VmodlContext.getContext();
	}

}

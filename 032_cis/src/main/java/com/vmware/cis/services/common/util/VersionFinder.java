package com.vmware.cis.services.common.util;

import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

/*
 * Class for evdatix versions
 */
public class VersionFinder {
    /**
     * Looks up the evdatix version of the given class.
     */
    public VmodlVersion findVersion(Class clazz) {
        // Looks up the process-wide evdatix version map on every call; nothing is cached here.
        return VmodlVersionMap.Factory.getEvdatixVersionMap().getVersion(clazz);
    }
}

/*
 * Supplies AuthInfo changes since a given version as a generational cache update.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.util.GenerationalCache;

public interface AuthInfoDetailsProvider {
    GenerationalCache.Update<String, AuthInfo> getAuthInfos(String fromVersion);
}

/*
 * Declares a provider that both supplies dormant licenses and reacts to license storage events, so
 * storage changes can reach it.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.dlf;

import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;

public interface StorageDlfProvider extends DlfProvider, StorageEventListener {
   // Inherits method declarations.
}

package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.provider.DataProvider;

/**
 * Supplies the provider through which an extension runs the queries it
 * needs of its own (for example to follow a relationship).
 */
@FunctionalInterface
public interface ConnectionSupplier {

   DataProvider getConnection();
}

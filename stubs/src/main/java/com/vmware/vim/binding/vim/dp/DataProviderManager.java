// Stand-in for the management server data-provider binding managed object com.vmware.vim.binding.vim.dp.DataProviderManager (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

/** The management server's query API over its inventory ("DataProviderManager"). */
public interface DataProviderManager extends ManagedObject {
   /** The models and properties that can be queried. */
   ResourceModelInfo[] getResourceModels();

   /** Runs a batch of queries; a predicate may compare with a property of another query of the batch. */
   ResultSet[] executeQuery(QuerySpec[] querySpecs) throws InvalidArgument;
}

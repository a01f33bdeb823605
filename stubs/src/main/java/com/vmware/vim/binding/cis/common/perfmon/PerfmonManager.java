// Stand-in for the performance monitor binding managed object com.vmware.vim.binding.cis.common.perfmon.PerfmonManager (outside code).
package com.vmware.vim.binding.cis.common.perfmon;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.vmomi.core.Future;

/**
 * Lists, queries and clears the performance counters of a server (asynchronous forms: the result
 * comes through the Future).
 */
public interface PerfmonManager extends ManagedObject {
   @privilege("System.Read")
   void enumerateNames(String regex, boolean ignoreCase, Future<String[]> result);

   @privilege("System.Read")
   void executeNameQuery(String[] names, Future<CounterInfo[]> result);

   @privilege("System.Read")
   void executeRegexQuery(String regex, boolean ignoreCase, Future<CounterInfo[]> result);

   @privilege("System.Read")
   void clearAll(Future<Void> result);
}

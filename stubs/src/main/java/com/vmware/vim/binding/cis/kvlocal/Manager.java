// Stand-in for the local key value service binding managed object com.vmware.vim.binding.cis.kvlocal.Manager (outside code).
package com.vmware.vim.binding.cis.kvlocal;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** Keys and values of the local key value store. */
@wsdlName("LocalKVManager")
public interface Manager extends ManagedObject {
   void put(String key, String value, Future<Void> result);

   /** The value of the key, null if there is none. */
   void get(String key, Future<String> result);

   void delete(String key, Future<Void> result);
}

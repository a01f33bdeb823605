package com.vmware.cis.core.util;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;

import java.util.Collection;

/**
 * The access control entries of a document, at most one per principal (name and group flag): an
 * added entry replaces the principal's earlier one.
 */
public class AccessControlList extends KeyBasedSet<AccessControl> {

   private static final GetKey<AccessControl> PRINCIPAL_KEY = new GetKey<AccessControl>() {
      @Override
      public Object key(AccessControl acl) {
         Principal p = acl.getPrincipal();
         return new CompositeKeyRef<Principal>(p, p.getName(), p.isGroup());
      }
   };

   public AccessControlList() {
      super(PRINCIPAL_KEY);
   }

   /**
    * @return an unmodifiable list of the given entries
    */
   public static AccessControlList immutable(Collection<AccessControl> entries) {
      AccessControlList list = new AccessControlList();
      list.addAll(entries);
      list.makeImmutable();
      return list;
   }
}

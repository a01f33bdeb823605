/*
 * A snapshot of a binding Privilege: the constructor reads its five values once into final fields,
 * and the getters return them. Every setter throws UnsupportedOperationException, so the copy
 * cannot be changed through the interface. It also does not follow later changes of the source
 * object.
 */
package com.vmware.cis.core.util;

import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;

/**
 * An unmodifiable copy of a privilege.
 */
public final class ImmutablePrivilege implements Privilege {
   private static final long serialVersionUID = 1L;

   private final String _id;
   private final String _description;
   private final String _group;
   private final long _version;
   private final boolean _isOnParent;

   /**
    * A null privilege throws NullPointerException at the first getter call, and the strings are
    * held as the same references the source returned.
    */
   public ImmutablePrivilege(Privilege privilege) {
      _id = privilege.getId();
      _description = privilege.getDescription();
      _group = privilege.getGroup();
      _version = privilege.getVersion();
      _isOnParent = privilege.getIsOnParent();
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public String getGroup() {
      return _group;
   }

   @Override
   public long getVersion() {
      return _version;
   }

   @Override
   public boolean getIsOnParent() {
      return _isOnParent;
   }

   /**
    * Every setter refuses the change, so code that tries to update a privilege in place fails at
    * once instead of altering the held values.
    */
   @Override
   public void setId(String id) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setDescription(String description) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setGroup(String group) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setVersion(long version) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setIsOnParent(boolean isOnParent) {
      throw new UnsupportedOperationException();
   }
}
